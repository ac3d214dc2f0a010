// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.FollowUserApi that act on one other user: following them (POST follow; a request
// they may accept, which makes them friends) or, with tiIsBuddy=1, adding them to the buddies;
// unfollowing or ending the friendship (DELETE follow/{iUserId}); removing them from the buddies
// (DELETE follow/delete-buddy/{iUserId}).
package stub.backend;

import static stub.backend.Router.AUTH;

final class HomeFollowRoutes {

    static void register(Router router, Store store) {
        router.post("follow", AUTH, r -> {
            User other = otherUser(r, store, r.needNumber("iUserId"));
            HomeData home = store.home();
            if (Long.valueOf(1).equals(r.number("tiIsBuddy"))) {
                if (!home.buddiesOf(r.user.iUserId).add(other.iUserId))
                    throw r.fail(409, other.vName + " is already one of your buddies.", other.vName + " уже среди ваших друзей.");
                return r.ok(r.msg(other.vName + " has been added to your buddies.", other.vName + " добавлен(а) в ваши друзья."), null);
            }
            if (home.follows(r.user.iUserId, other.iUserId))
                throw r.fail(409, "You already follow " + other.vName + ".", "Вы уже подписаны на " + other.vName + ".");
            HomeData.Follow reverse = home.follow(other.iUserId, r.user.iUserId);
            if (reverse != null) {
                reverse.accepted = true; // they had asked first: now friends
                return r.ok(r.msg("You and " + other.vName + " are now friends.", "Вы и " + other.vName + " теперь друзья."), null);
            }
            home.addFollow(r.user.iUserId, other.iUserId);
            return r.ok(r.msg("You are now following " + other.vName + ".", "Вы подписались на " + other.vName + "."), null);
        });

        router.delete("follow/{iUserId}", AUTH, r -> {
            User other = otherUser(r, store, r.needNumber("iUserId"));
            if (!store.home().removeFollow(r.user.iUserId, other.iUserId))
                throw r.fail(404, "You do not follow " + other.vName + ".", "Вы не подписаны на " + other.vName + ".");
            return r.ok(r.msg("You no longer follow " + other.vName + ".", "Вы отписались от " + other.vName + "."), null);
        });

        router.delete("follow/delete-buddy/{iUserId}", AUTH, r -> {
            User other = otherUser(r, store, r.needNumber("iUserId"));
            if (!store.home().buddiesOf(r.user.iUserId).remove(other.iUserId))
                throw r.fail(404, other.vName + " is not one of your buddies.", other.vName + " не среди ваших друзей.");
            return r.ok(r.msg(other.vName + " has been removed from your buddies.", other.vName + " удалён(а) из ваших друзей."), null);
        });
    }

    /** Another registered user by id (404 when there is none, 400 for oneself). */
    static User otherUser(Req r, Store store, long id) {
        User other = store.userById(id);
        if (other == null || !other.registered) throw r.fail(404, "User not found", "Пользователь не найден");
        if (other == r.user) throw r.fail(400, "You cannot do this with your own account.", "Это нельзя сделать со своим аккаунтом.");
        return other;
    }
}
