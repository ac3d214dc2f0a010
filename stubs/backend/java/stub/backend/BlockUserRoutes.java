// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.BlockUserApi (block, unblock, the blocked list paged by offset).
package stub.backend;

import static stub.backend.Router.AUTH;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BlockUserRoutes {

    static final int PAGE_SIZE = 10;

    static void register(Router router, Store store) {
        router.post("block", AUTH, r -> {
            User other = store.userById(r.needNumber("iUserId"));
            if (other == null) throw r.fail(404, "User not found", "Пользователь не найден");
            if (other == r.user) throw r.fail(400, "You cannot block yourself", "Нельзя заблокировать самого себя");
            r.user.blocked.add(other.iUserId);
            return r.ok(r.msg("User blocked.", "Пользователь заблокирован."), null);
        });

        router.delete("block/{iUserId}", AUTH, r -> {
            if (!r.user.blocked.remove(r.needNumber("iUserId")))
                throw r.fail(404, "This user is not blocked", "Этот пользователь не заблокирован");
            return r.ok(r.msg("User unblocked.", "Пользователь разблокирован."), null);
        });

        // offset counts the rows the app already has; 204 when nobody is blocked.
        router.get("block", AUTH, r -> {
            int offset = r.integer("offset") == null ? 0 : r.integer("offset");
            if (offset < 0) throw r.fail(400, "Invalid value of offset", "Неверное значение offset");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (long id : r.user.blocked) {
                User other = store.userById(id);
                if (other != null) rows.add(other.listItem());
            }
            if (rows.isEmpty()) return Req.reply(204, r.msg("No blocked users found.", "Нет заблокированных пользователей."), null);
            List<Map<String, Object>> page = rows.subList(Math.min(offset, rows.size()), Math.min(offset + PAGE_SIZE, rows.size()));
            return r.ok(r.msg("Blocked users", "Заблокированные пользователи"), Req.map("offset", offset,
                    "limit", PAGE_SIZE, "totalCount", rows.size(), "userList", new ArrayList<>(page)));
        });
    }
}
