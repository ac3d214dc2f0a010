// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.FollowUserApi (a friend request to another user, or with tiIsBuddy=1 a buddy;
// unfollowing and removing a buddy; the answer to a request; friends and requests lists paged by
// offset).
package stub.backend;

import static stub.backend.Router.AUTH;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FollowUserRoutes {

    static final int PAGE_SIZE = 10;

    static void register(Router router, Store store) {
        ProfileData data = store.profileData();

        // tiIsBuddy 1 stars the user as a buddy; without it, a friend request (a request they had sent first makes friends).
        router.post("follow", AUTH, r -> {
            User other = otherUser(r, store, r.needNumber("iUserId"));
            if (Long.valueOf(1).equals(r.number("tiIsBuddy"))) {
                if (!data.buddiesOf(r.user.iUserId).add(other.iUserId))
                    throw r.fail(409, other.vName + " is already one of your buddies.", other.vName + " уже среди ваших друзей.");
                return r.ok(r.msg(other.vName + " has been added to your buddies.", other.vName + " добавлен(а) в ваши друзья."), null);
            }
            if (data.follows(r.user.iUserId, other.iUserId))
                throw r.fail(409, "You already follow " + other.vName + ".", "Вы уже подписаны на " + other.vName + ".");
            ProfileData.Follow reverse = data.follow(other.iUserId, r.user.iUserId);
            store.chat().notify(other.iUserId, "followUser", (int) r.user.iUserId, "New follower",
                    reverse != null ? r.user.vName + " and you are now friends." : r.user.vName + " is following you.");
            if (reverse != null) {
                reverse.accepted = true;
                return r.ok(r.msg("You and " + other.vName + " are now friends.", "Вы и " + other.vName + " теперь друзья."), null);
            }
            data.addFollow(r.user.iUserId, other.iUserId);
            return r.ok(r.msg("You are now following " + other.vName + ".", "Вы подписались на " + other.vName + "."), null);
        });

        // Ends the request or the friendship, whoever asked.
        router.delete("follow/{iUserId}", AUTH, r -> {
            User other = otherUser(r, store, r.needNumber("iUserId"));
            if (!data.removeFollow(r.user.iUserId, other.iUserId))
                throw r.fail(404, "You do not follow " + other.vName + ".", "Вы не подписаны на " + other.vName + ".");
            return r.ok(r.msg("You no longer follow " + other.vName + ".", "Вы отписались от " + other.vName + "."), null);
        });

        router.delete("follow/delete-buddy/{iUserId}", AUTH, r -> {
            User other = otherUser(r, store, r.needNumber("iUserId"));
            if (!data.buddiesOf(r.user.iUserId).remove(other.iUserId))
                throw r.fail(404, other.vName + " is not one of your buddies.", other.vName + " не среди ваших друзей.");
            return r.ok(r.msg(other.vName + " has been removed from your buddies.", other.vName + " удалён(а) из ваших друзей."), null);
        });

        // iUserId's friends; each row carries the iFollowId of the friendship. 204 when none.
        router.get("follow/friends", AUTH, r -> {
            int offset = offset(r);
            Long asked = r.number("iUserId");
            long userId = asked == null || asked == 0 ? r.user.iUserId : asked;
            String filter = r.str("filter");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (ProfileData.Follow f : data.friendships(userId)) {
                User friend = store.userById(f.fromUserId == userId ? f.toUserId : f.fromUserId);
                if (friend == null || (filter != null && (friend.vName == null || !friend.vName.toLowerCase().contains(filter.toLowerCase()))))
                    continue;
                Map<String, Object> row = friend.listItem();
                row.put("iFollowId", f.iFollowId);
                rows.add(row);
            }
            if (rows.isEmpty()) return Req.reply(204, r.msg("No friends found.", "Друзья не найдены."), null);
            return r.ok(r.msg("Friends", "Друзья"), Req.map("offset", offset, "limit", PAGE_SIZE, "totalCount", rows.size(),
                    "friendList", page(rows, offset)));
        });

        // Requests to the signed-in user that wait for an answer. 204 when none.
        router.get("follow/friend-request", AUTH, r -> {
            int offset = offset(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (ProfileData.Follow f : data.pendingRequests(r.user.iUserId)) {
                User from = store.userById(f.fromUserId);
                if (from == null) continue;
                Map<String, Object> row = from.listItem();
                row.put("iFollowId", f.iFollowId);
                rows.add(row);
            }
            if (rows.isEmpty()) return Req.reply(204, r.msg("No requests found.", "Запросов нет."), null);
            return r.ok(r.msg("Friend requests", "Запросы в друзья"), Req.map("offset", offset, "limit", PAGE_SIZE,
                    "totalCount", rows.size(), "requestList", page(rows, offset)));
        });

        // tiStatus 1 accepts (friends from then on), 2 rejects (the request is dropped) a request to the signed-in user.
        router.post("follow/accept-reject", AUTH, r -> {
            ProfileData.Follow f = data.followById(r.needNumber("iFollowId"));
            if (f == null || f.toUserId != r.user.iUserId || f.accepted)
                throw r.fail(404, "Request not found", "Запрос не найден");
            long status = r.needNumber("tiStatus");
            if (status == 1) {
                f.accepted = true;
                return r.ok(r.msg("Request accepted.", "Запрос принят."), null);
            }
            if (status == 2) {
                data.removeFollow(f);
                return r.ok(r.msg("Request rejected.", "Запрос отклонён."), null);
            }
            throw r.fail(400, "Invalid value of tiStatus", "Неверное значение tiStatus");
        });
    }

    /** Another registered user by id (404 when there is none, 400 for oneself). */
    static User otherUser(Req r, Store store, long id) {
        User other = store.userById(id);
        if (other == null || !other.registered) throw r.fail(404, "User not found", "Пользователь не найден");
        if (other == r.user) throw r.fail(400, "You cannot do this with your own account.", "Это нельзя сделать со своим аккаунтом.");
        return other;
    }

    private static int offset(Req r) {
        int offset = r.integer("offset") == null ? 0 : r.integer("offset");
        if (offset < 0) throw r.fail(400, "Invalid value of offset", "Неверное значение offset");
        return offset;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, int offset) {
        return new ArrayList<>(rows.subList(Math.min(offset, rows.size()), Math.min(offset + PAGE_SIZE, rows.size())));
    }
}
