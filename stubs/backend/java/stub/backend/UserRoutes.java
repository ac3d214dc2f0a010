// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.UserApi that the app's screens call so far (sign-out, change password, change
// the e-mail or number to verify, professional id, profile edit).
package stub.backend;

import static stub.backend.Router.AUTH;

final class UserRoutes {

    static void register(Router router, Store store) {
        router.post("user/sign-out", AUTH, r -> {
            store.endSession(r.token);
            r.user.vDeviceToken = null;
            return r.ok(r.msg("You have signed out.", "Вы вышли из системы."), null);
        });

        router.post("user/change-password", AUTH, r -> {
            String current = r.raw("currentPassword");
            String next = r.raw("newPassword");
            if (r.user.password == null || !r.user.password.equals(current))
                throw r.fail(400, "The current password is incorrect.", "Текущий пароль неверен.");
            if (next == null || next.length() < 8)
                throw r.fail(400, "The new password must have at least 8 characters.", "Новый пароль должен содержать не менее 8 символов.");
            if (!next.equals(r.raw("confirmPassword")))
                throw r.fail(400, "The new passwords do not match.", "Новые пароли не совпадают.");
            r.user.password = next;
            return r.ok(r.msg("Your password has been changed.", "Ваш пароль изменён."), null);
        });

        // The new e-mail (vEmailId) or number (vISDCode, vMobileNumber) gets a new verification code.
        router.post("user/update-mobile-number", AUTH, r -> {
            User user = r.user;
            String email = r.str("vEmailId");
            String mobile = r.str("vMobileNumber");
            if (email != null) {
                User other = store.userByEmail(AuthenticationRoutes.validEmail(r, email));
                if (other != null && other != user) throw AuthenticationRoutes.emailTaken(r);
                user.vEmailId = email;
            } else if (mobile != null) {
                User other = store.userByMobile(mobile);
                if (other != null && other != user) throw AuthenticationRoutes.mobileTaken(r);
                user.vMobileNumber = mobile;
                if (r.str("vISDCode") != null) user.vISDCode = r.str("vISDCode");
            } else {
                throw r.fail(400, "vEmailId or vMobileNumber is required", "Укажите vEmailId или vMobileNumber");
            }
            store.sendVerificationCode(user, email == null);
            return r.ok(r.msg("Updated. We have sent a verification code to " + (email != null ? email : user.phone()) + ".",
                    "Обновлено. Мы отправили код подтверждения на " + (email != null ? email : user.phone()) + "."), null);
        });

        router.post("user/add-professional-id", AUTH, r -> {
            r.user.vProfessionalIDPic = r.need("vProfessionalIDPic");
            r.user.biFileSize = r.number("biFileSize");
            r.user.vFileType = r.str("vFileType");
            r.user.tiIsAddedProfId = 1;
            return r.ok(r.msg("Your ID has been uploaded.", "Ваше удостоверение загружено."), r.user.master(r.token, r.lang));
        });

        // Edits the signed-in user's own profile; a field that is not sent stays as it was.
        router.put("user/{iUserId}", AUTH, r -> {
            User user = r.user;
            if (r.needNumber("iUserId") != user.iUserId)
                throw r.fail(403, "You can only edit your own profile.", "Можно изменять только свой профиль.");
            String name = r.need("vName");
            String city = r.need("vCity");
            String country = r.need("vCountry");
            String email = r.str("vEmailId");
            if (email != null) {
                User other = store.userByEmail(AuthenticationRoutes.validEmail(r, email));
                if (other != null && other != user) throw AuthenticationRoutes.emailTaken(r);
            }
            String mobile = r.str("vMobileNumber");
            if (mobile != null) {
                User other = store.userByMobile(mobile);
                if (other != null && other != user) throw AuthenticationRoutes.mobileTaken(r);
            }
            Integer vehicleType = r.integer("iVehicleTypeId");
            if (vehicleType != null && !Store.VEHICLE_TYPES.containsKey(vehicleType))
                throw r.fail(400, "Unknown vehicle type", "Неизвестный тип транспорта");
            user.tiIsProxomity = (int) r.needNumber("tiIsProxomity");
            user.vName = name;
            user.vCity = city;
            user.vCountry = country;
            if (email != null) user.vEmailId = email;
            if (r.str("vISDCode") != null) user.vISDCode = r.str("vISDCode");
            if (mobile != null) user.vMobileNumber = mobile;
            if (r.integer("tiGender") != null) user.tiGender = r.integer("tiGender");
            if (r.str("dDOB") != null) user.dDOB = r.str("dDOB");
            if (r.raw("vWebSite") != null) user.vWebSite = r.str("vWebSite");
            if (vehicleType != null) user.iVehicleTypeId = vehicleType;
            if (r.str("vProfilePic") != null) user.vProfilePic = SocialData.publicUrl("users", r.str("vProfilePic"));
            if (r.integer("iServiceId") != null) user.iServiceId = r.integer("iServiceId");
            if (r.raw("vFrontLine") != null) user.vFrontLine = r.str("vFrontLine");
            if (r.raw("vEmoji") != null) user.vEmoji = r.str("vEmoji");
            if (r.raw("txAbout") != null) user.txAbout = r.str("txAbout");
            return r.ok(r.msg("Your profile has been updated.", "Ваш профиль обновлён."), user.master(r.token, r.lang));
        });
        // ---- chat: mute a user's chat notifications, and the chat list's user details

        // isMute 1 mutes the chats of iUserId for the signed-in user, 0 unmutes; answers the mute list.
        router.post("user/mute-unmute-notifications", AUTH, r -> {
            User other = store.userById(r.needNumber("iUserId"));
            if (other == null) throw r.fail(404, "User not found", "Пользователь не найден");
            boolean mute = r.needNumber("isMute") == 1;
            java.util.Set<Long> muted = store.chat().muted(r.user.iUserId);
            if (mute) muted.add(other.iUserId); else muted.remove(other.iUserId);
            java.util.List<java.util.Map<String, Object>> rows = new java.util.ArrayList<>();
            for (long id : muted) {
                User u = store.userById(id);
                rows.add(Req.map("iMuteUserId", (int) r.user.iUserId, "iMuteToUserId", (int) id, "vName", u == null ? null : u.vName));
            }
            return r.ok(mute ? r.msg("Notifications muted.", "Уведомления отключены.")
                    : r.msg("Notifications unmuted.", "Уведомления включены."), rows);
        });

        // iUserId is a comma-separated list of ids ("4,7,"); unknown ids are left out.
        router.get("user/info-all/{iUserId}", AUTH, r -> {
            java.util.List<java.util.Map<String, Object>> rows = new java.util.ArrayList<>();
            for (String part : r.path.get("iUserId").split(",")) {
                if (part.isBlank()) continue;
                User u;
                try {
                    u = store.userById(Long.parseLong(part.trim()));
                } catch (NumberFormatException e) {
                    throw r.fail(400, "Invalid value of iUserId", "Неверное значение iUserId");
                }
                if (u == null) continue;
                java.util.Map<String, Object> row = u.listItem();
                row.put("isMuted", store.chat().muted(r.user.iUserId).contains(u.iUserId) ? 1L : 0L);
                rows.add(row);
            }
            return r.ok(r.msg("Users", "Пользователи"), Req.map("userList", rows));
        });
    }
}
