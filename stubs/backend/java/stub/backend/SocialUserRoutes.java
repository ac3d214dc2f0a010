// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.UserApi that the group screens call: the users to pick for a group
// and reporting a user. UserRoutes holds the profile and account endpoints.
package stub.backend;

import static stub.backend.Router.AUTH;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class SocialUserRoutes {

    static void register(Router router, Store store) {
        SocialData social = store.social();

        // Signed-up users to pick, by name, without the picker and (iGroupId > 0) the group's members.
        router.get("user/categorized-member", AUTH, r -> {
            Long groupId = r.number("iGroupId");
            SocialData.Group g = groupId == null || groupId <= 0 ? null : social.group(groupId);
            if (groupId != null && groupId > 0 && g == null)
                throw r.fail(404, "This group no longer exists.", "Эта группа больше не существует.");
            List<User> users = new ArrayList<>();
            for (User u : store.users()) {
                if (!u.registered || u.iUserId == r.user.iUserId || (g != null && g.joined(u.iUserId) != null)) continue;
                if (!SocialData.matches(u.vName, r.str("search"))) continue;
                users.add(u);
            }
            users.sort(Comparator.comparing(u -> u.vName == null ? "" : u.vName.toLowerCase()));
            List<Map<String, Object>> list = new ArrayList<>();
            for (User u : users) list.add(Req.map("iUserId", u.iUserId, "vName", u.vName,
                    "vProfilePic", SocialData.orEmpty(u.vProfilePic), "isMember", 0, "type", 0));
            Map<String, Object> page = SocialData.page(list, r.integer("offset") == null ? 0 : r.integer("offset"), "userList");
            if (page == null) return Req.reply(204, r.msg("No users found.", "Пользователи не найдены."), null);
            return r.ok(r.msg("Users found.", "Пользователи найдены."), page);
        });

        router.post("user/report", AUTH, r -> {
            User to = store.userById(r.needNumber("iToUserId"));
            if (to == null) throw r.fail(404, "User not found", "Пользователь не найден");
            if (to.iUserId == r.user.iUserId) throw r.fail(400, "You cannot report yourself.", "Нельзя пожаловаться на себя.");
            String text = r.str("txContent");
            if (text == null) throw r.fail(400, "Please write what is wrong.", "Пожалуйста, опишите проблему.");
            social.addUserReport(r.user.iUserId, to.iUserId, text);
            return r.ok(r.msg("Thank you. The user has been reported.", "Спасибо. Жалоба на пользователя отправлена."), null);
        });
    }
}
