// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.NotificationApi that the app calls (the notification list paged by offset, the
// chat push to a user who is not online). Data in ChatData (Store.chat()).
package stub.backend;

import static stub.backend.Router.AUTH;

import java.util.ArrayList;
import java.util.List;

final class NotificationRoutes {

    static final int PAGE_SIZE = 10;

    static void register(Router router, Store store) {
        // The app asks for "notifications/" (the empty last segment matches {end}); offset counts the rows
        // the app already has; 204 when the user has no notifications.
        router.get("notifications/{end}", AUTH, r -> {
            int offset = r.integer("offset") == null ? 0 : r.integer("offset");
            if (offset < 0) throw r.fail(400, "Invalid value of offset", "Неверное значение offset");
            List<ChatData.Notification> all = store.chat().notifications(r.user.iUserId);
            if (all.isEmpty()) return Req.reply(204, r.msg("No notifications found.", "Уведомлений нет."), null);
            List<ChatData.Notification> page = new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + PAGE_SIZE, all.size())));
            return r.ok(r.msg("Notifications", "Уведомления"), Req.map("offset", offset, "limit", PAGE_SIZE,
                    "totalCount", all.size(), "notificationList", page));
        });

        // The server would pass this on to the other user's phone as a push of type "message".
        router.post("notifications/send-chat-push", AUTH, r -> {
            User to = store.userById(r.needNumber("iUserId"));
            if (to == null) throw r.fail(404, "User not found", "Пользователь не найден");
            store.chat().addPush(new ChatData.ChatPush(r.user.iUserId, to.iUserId, r.str("vName"),
                    r.str("vMessageType"), r.need("vMessage"), r.str("stanzaId"), r.integer("contentType")));
            return r.ok(r.msg("Push sent.", "Уведомление отправлено."), null);
        });
    }
}
