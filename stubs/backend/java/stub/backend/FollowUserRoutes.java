// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.FollowUserApi (buddy requests and follows, their answers, friends and requests
// lists paged by offset).
package stub.backend;

import static stub.backend.Router.AUTH;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FollowUserRoutes {

    static final int PAGE_SIZE = 10;

    static void register(Router router, Store store) {
        ProfileData data = store.profileData();

        // tiIsBuddy 1 asks the user to be a buddy (they accept or reject); without it, a plain follow.
        router.post("follow", AUTH, r -> {
            User other = store.userById(r.needNumber("iUserId"));
            if (other == null) throw r.fail(404, "User not found", "Пользователь не найден");
            if (other == r.user) throw r.fail(400, "You cannot add yourself.", "Нельзя добавить самого себя.");
            boolean buddy = r.integer("tiIsBuddy") != null && r.integer("tiIsBuddy") == 1;
            ProfileData.Follow existing = data.follow(r.user.iUserId, other.iUserId);
            if (existing != null && existing.buddy == buddy)
                throw r.fail(409, buddy ? "You have already asked " + other.vName + " to be your buddy." : "You already follow " + other.vName + ".",
                        buddy ? "Вы уже отправили запрос " + other.vName + "." : "Вы уже подписаны на " + other.vName + ".");
            if (existing != null) data.removeFollow(existing);
            data.addFollow(r.user.iUserId, other.iUserId, buddy);
            return r.ok(buddy ? r.msg("Buddy request sent to " + other.vName + ".", "Запрос отправлен: " + other.vName + ".")
                    : r.msg("You now follow " + other.vName + ".", "Вы подписались на " + other.vName + "."), null);
        });

        router.delete("follow/{iUserId}", AUTH, r -> {
            ProfileData.Follow f = data.follow(r.user.iUserId, r.needNumber("iUserId"));
            if (f == null) throw r.fail(404, "You do not follow this user.", "Вы не подписаны на этого пользователя.");
            data.removeFollow(f);
            return r.ok(r.msg("Unfollowed.", "Вы отписались."), null);
        });

        // Ends a buddy link in either direction, asked for or accepted.
        router.delete("follow/delete-buddy/{iUserId}", AUTH, r -> {
            long other = r.needNumber("iUserId");
            ProfileData.Follow mine = data.follow(r.user.iUserId, other);
            ProfileData.Follow theirs = data.follow(other, r.user.iUserId);
            boolean removed = false;
            if (mine != null && mine.buddy) {
                data.removeFollow(mine);
                removed = true;
            }
            if (theirs != null && theirs.buddy && theirs.tiStatus == 1) {
                data.removeFollow(theirs);
                removed = true;
            }
            if (!removed) throw r.fail(404, "This user is not your buddy.", "Этот пользователь не ваш друг.");
            return r.ok(r.msg("Removed from buddies.", "Удалён из друзей."), null);
        });

        // iUserId's accepted buddies; each row carries the iFollowId of the link.
        router.get("follow/friends", AUTH, r -> {
            int offset = offset(r);
            long userId = r.number("iUserId") == null || r.number("iUserId") == 0 ? r.user.iUserId : r.number("iUserId");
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
            return r.ok(r.msg("Buddy requests", "Запросы в друзья"), Req.map("offset", offset, "limit", PAGE_SIZE,
                    "totalCount", rows.size(), "requestList", page(rows, offset)));
        });

        // tiStatus 1 accepts, 2 rejects a request addressed to the signed-in user.
        router.post("follow/accept-reject", AUTH, r -> {
            ProfileData.Follow f = data.followById(r.needNumber("iFollowId"));
            if (f == null || f.toUserId != r.user.iUserId || f.tiStatus != 0)
                throw r.fail(404, "Request not found", "Запрос не найден");
            int status = (int) r.needNumber("tiStatus");
            if (status != 1 && status != 2) throw r.fail(400, "Invalid value of tiStatus", "Неверное значение tiStatus");
            f.tiStatus = status;
            return r.ok(status == 1 ? r.msg("Request accepted.", "Запрос принят.") : r.msg("Request rejected.", "Запрос отклонён."), null);
        });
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
