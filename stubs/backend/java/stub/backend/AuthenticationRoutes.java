// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.AuthenticationApi (countries and cities, sign-up, sign-in, social sign-in,
// verification codes, forgot password). Codes go to the Store's Outbox instead of e-mail or SMS.
package stub.backend;

import static stub.backend.Router.OPEN;

import java.util.Map;

final class AuthenticationRoutes {

    static final int SOCIAL_SIGNUP_NEEDED = 201; // social sign-in of an account that has not finished sign-up
    static final int NOT_VERIFIED = 202;         // right password, but the verification code was never entered

    static void register(Router router, Store store) {
        router.get("oauth/countries", OPEN, r -> r.ok(r.msg("Countries", "Страны"), store.countries()));

        router.get("oauth/cities/{id}", OPEN, r -> {
            for (Store.Country country : store.countries()) {
                if (String.valueOf(country.iCountryId).equals(r.path.get("id"))) return r.ok(r.msg("Cities", "Города"), country.cities);
            }
            return Req.reply(204, r.msg("No cities found.", "Города не найдены."), null);
        });

        router.post("oauth/signup", OPEN, r -> signUp(r, store));
        router.post("oauth/signin", OPEN, r -> signIn(r, store));
        router.post("oauth/social-signin", OPEN, r -> socialSignIn(r, store));

        router.post("oauth/verify-otp", OPEN, r -> {
            String code = String.valueOf(r.needNumber("iOTP"));
            User user = userOfCode(r, store);
            if (user.otp == null || !user.otp.equals(code))
                throw r.fail(400, "The verification code is incorrect.", "Неверный код подтверждения.");
            user.otp = null;
            user.verified = true;
            keepDevice(r, user);
            return r.ok(r.msg("Your account has been verified.", "Ваш аккаунт подтверждён."), user.master(store.newSession(user), r.lang));
        });

        router.post("oauth/resend-otp", OPEN, r -> {
            User user = userOfCode(r, store);
            store.sendVerificationCode(user, r.str("vEmailId") == null);
            return r.ok(r.msg("A new verification code has been sent.", "Новый код подтверждения отправлен."), null);
        });

        router.post("oauth/forgot-password", OPEN, r -> {
            User user = store.userByEmail(r.need("vEmailId"));
            if (user == null || !user.registered) throw noAccount(r);
            store.resetPassword(user);
            return r.ok(r.msg("A new password has been sent to your e-mail address.", "Новый пароль отправлен на вашу почту."), null);
        });
    }

    /**
     * A new account, or the completion of one begun by social sign-in (its token in the
     * authorization header). Either way a verification code is sent and the account stays
     * unverified until verify-otp.
     */
    private static Map<String, Object> signUp(Req r, Store store) {
        User pending = r.user != null && !r.user.registered ? r.user : null;
        String name = r.need("vName");
        String email = validEmail(r, r.need("vEmailId"));
        String password = r.raw("vPassword");
        if (pending == null && (password == null || password.isEmpty()))
            throw r.fail(400, "Please enter a password.", "Пожалуйста, введите пароль.");
        String city = r.need("vCity");
        String country = r.need("vCountry");
        boolean bySms = Integer.valueOf(1).equals(r.integer("tiIsMobile"));
        String mobile = r.str("vMobileNumber");
        if (bySms && mobile == null) throw r.fail(400, "Please enter a mobile number.", "Пожалуйста, введите номер телефона.");
        User sameEmail = store.userByEmail(email);
        if (sameEmail != null && sameEmail != pending) throw emailTaken(r);
        User sameMobile = mobile == null ? null : store.userByMobile(mobile);
        if (sameMobile != null && sameMobile != pending) throw mobileTaken(r);

        User user = pending != null ? pending : store.addUser();
        user.vName = name;
        user.vEmailId = email;
        if (password != null && !password.isEmpty()) user.password = password;
        user.vCity = city;
        user.vCountry = country;
        user.tiPedastrain = r.integer("tiPedastrain") == null ? 0 : r.integer("tiPedastrain");
        user.tiGender = r.integer("tiGender");
        user.dDOB = r.str("dDOB");
        user.vISDCode = r.str("vISDCode");
        user.vMobileNumber = mobile;
        if (r.str("vProfilePic") != null) user.vProfilePic = SocialData.publicUrl("users", r.str("vProfilePic"));
        user.iVehicleTypeId = r.integer("iVehicleTypeId");
        user.tiUserType = Integer.valueOf(1).equals(r.integer("tiIsEmeregencyVehicle")) ? 2 : 1;
        user.registered = true;
        user.verified = false;
        store.sendVerificationCode(user, bySms);
        return r.ok(r.msg("You have signed up. Please enter the verification code we have sent you.",
                "Вы зарегистрированы. Введите код подтверждения, который мы вам отправили."), user.master(store.newSession(user), r.lang));
    }

    private static Map<String, Object> signIn(Req r, Store store) {
        User user = store.userByEmail(r.need("vEmailId"));
        String password = r.raw("vPassword");
        if (password == null || password.isEmpty()) throw r.fail(400, "Please enter your password.", "Пожалуйста, введите пароль.");
        if (user == null || !user.registered) throw noAccount(r);
        if (!password.equals(user.password)) throw r.fail(401, "The password is incorrect.", "Неверный пароль.");
        return session(r, store, user);
    }

    /** The Facebook access token cannot be checked here: it is accepted, and the account is found or begun by e-mail. */
    private static Map<String, Object> socialSignIn(Req r, Store store) {
        r.need("service");
        r.need("accessToken");
        String email = r.str("vEmailId") == null ? null : validEmail(r, r.str("vEmailId"));
        User user = email == null ? null : store.userByEmail(email);
        if (user == null) {
            user = store.addUser();
            user.vEmailId = email;
            user.vName = r.str("vName");
        }
        user.social = true;
        if (!user.registered) {
            keepDevice(r, user);
            return Req.reply(SOCIAL_SIGNUP_NEEDED, r.msg("Please complete your registration.", "Пожалуйста, завершите регистрацию."),
                    user.master(store.newSession(user), r.lang));
        }
        return session(r, store, user);
    }

    /** A new session for a signed-in user; an unverified one gets a new code and NOT_VERIFIED. */
    private static Map<String, Object> session(Req r, Store store, User user) {
        keepDevice(r, user);
        Map<String, Object> data = user.master(store.newSession(user), r.lang);
        if (!user.verified) {
            store.sendVerificationCode(user, user.tiIsMobile == 1 && user.vMobileNumber != null);
            return Req.reply(NOT_VERIFIED, r.msg("Your account is not verified yet. We have sent you a new verification code.",
                    "Ваш аккаунт ещё не подтверждён. Мы отправили вам новый код подтверждения."), data);
        }
        return r.ok(r.msg("You have signed in.", "Вы вошли в систему."), data);
    }

    /** The user named by vEmailId or, without it, by vMobileNumber. */
    private static User userOfCode(Req r, Store store) {
        String email = r.str("vEmailId");
        String mobile = r.str("vMobileNumber");
        if (email == null && mobile == null) throw r.fail(400, "vEmailId or vMobileNumber is required", "Укажите vEmailId или vMobileNumber");
        User user = email != null ? store.userByEmail(email) : store.userByMobile(mobile);
        if (user == null || !user.registered) throw noAccount(r);
        return user;
    }

    private static void keepDevice(Req r, User user) {
        if (r.str("vDeviceToken") != null) user.vDeviceToken = r.str("vDeviceToken");
        if (r.integer("tiDeviceType") != null) user.tiDeviceType = r.integer("tiDeviceType");
        if (r.str("dbOsVersion") != null) user.dbOsVersion = r.str("dbOsVersion");
        if (r.str("vDeviceName") != null) user.vDeviceName = r.str("vDeviceName");
    }

    static String validEmail(Req r, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw r.fail(400, "Please enter a valid e-mail address.", "Пожалуйста, введите правильный адрес почты.");
        return email;
    }

    static Req.Fail noAccount(Req r) {
        return r.fail(404, "No account is registered with this e-mail address or number.", "Аккаунт с этим адресом или номером не найден.");
    }

    static Req.Fail emailTaken(Req r) {
        return r.fail(409, "This e-mail address is already registered.", "Этот адрес почты уже зарегистрирован.");
    }

    static Req.Fail mobileTaken(Req r) {
        return r.fail(409, "This mobile number is already registered.", "Этот номер телефона уже зарегистрирован.");
    }
}
