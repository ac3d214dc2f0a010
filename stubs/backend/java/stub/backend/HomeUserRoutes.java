// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.UserApi that the main screen's pages call: subscriber and subscription
// lists and the subscribe actions (HomeData's subscriptions), invitations (by e-mail or SMS, to the
// Outbox), the location switch and rating another user (ProfileData's ratings); the profile screens
// call the subscribe and rating endpoints too. UserRoutes holds the account endpoints and
// ProfileRoutes the profile ones.
package stub.backend;

import static stub.backend.Router.AUTH;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomeUserRoutes {

    static void register(Router router, Store store) {
        // listType 0: who subscribes to iUserId; 1: whom iUserId subscribes to. 204 when none.
        router.post("user/subscriber-subscription-list", AUTH, r -> {
            HomeData home = store.home();
            User owner = store.userById(r.needNumber("iUserId"));
            if (owner == null) throw r.fail(404, "User not found", "Пользователь не найден");
            long listType = r.needNumber("listType");
            if (listType != 0 && listType != 1) throw r.fail(400, "Invalid value of listType", "Неверное значение listType");
            int offset = HomeListRoutes.offset(r);
            String search = r.str("search");
            List<HomeData.Subscription> all = listType == 0 ? home.subscribersOf(owner.iUserId) : home.subscriptionsOf(owner.iUserId);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (HomeData.Subscription s : all) {
                User other = store.userById(listType == 0 ? s.subscriberId : s.userId);
                if (other == null || (search != null && (other.vName == null || !other.vName.toLowerCase().contains(search.toLowerCase()))))
                    continue;
                rows.add(Req.map("iUserSubscriberSubscriptionId", s.iUserSubscriberSubscriptionId, "iUserId", other.iUserId,
                        "vName", other.vName, "vProfilePic", other.vProfilePic,
                        "isSubscribedBack", home.subscription(s.userId, s.subscriberId) != null ? 1 : 0,
                        "tiIsNotNow", s.notNow ? 1 : 0, "iCreatedAt", s.iCreatedAt));
            }
            if (rows.isEmpty()) return Req.reply(204, listType == 0 ? r.msg("No subscribers found.", "Подписчики не найдены.")
                    : r.msg("No subscriptions found.", "Подписки не найдены."), null);
            return r.ok(r.msg("Subscriptions", "Подписки"), Req.map("offset", offset, "limit", HomeListRoutes.PAGE_SIZE,
                    "totalCount", rows.size(), "totalSubscribers", String.valueOf(home.subscribersOf(owner.iUserId).size()),
                    "totalSubscriptions", String.valueOf(home.subscriptionsOf(owner.iUserId).size()),
                    "subscriberSubscriptionList", HomeListRoutes.page(rows, offset)));
        });

        // subscribeUnsubscribe: 0 subscribe to iUserId (or, for a subscriber already answered by
        // following back or "not now", remove them from one's subscribers), 1 unsubscribe,
        // 2 subscribe back to a subscriber, 3 "not now" to a subscriber.
        router.post("user/subscribe-unsubscribe-user", AUTH, r -> {
            HomeData home = store.home();
            User me = r.user;
            User other = FollowUserRoutes.otherUser(r, store, r.needNumber("iUserId"));
            long action = r.needNumber("subscribeUnsubscribe");
            HomeData.Subscription theirs = home.subscription(other.iUserId, me.iUserId);
            if (action == 0 && theirs != null && (theirs.notNow || home.subscription(me.iUserId, other.iUserId) != null)) {
                home.unsubscribe(other.iUserId, me.iUserId);
                return r.ok(r.msg(other.vName + " has been removed from your subscribers.", other.vName + " удалён(а) из ваших подписчиков."), null);
            }
            if (action == 0 || action == 2) {
                if (action == 2 && theirs == null)
                    throw r.fail(404, other.vName + " is not subscribed to you.", other.vName + " не подписан(а) на вас.");
                home.subscribe(me.iUserId, other.iUserId);
                return r.ok(r.msg("You have subscribed to " + other.vName + ".", "Вы подписались на " + other.vName + "."), null);
            }
            if (action == 1) {
                if (!home.unsubscribe(me.iUserId, other.iUserId))
                    throw r.fail(404, "You are not subscribed to " + other.vName + ".", "Вы не подписаны на " + other.vName + ".");
                return r.ok(r.msg("You have unsubscribed from " + other.vName + ".", "Вы отписались от " + other.vName + "."), null);
            }
            if (action == 3) {
                if (theirs == null) throw r.fail(404, other.vName + " is not subscribed to you.", other.vName + " не подписан(а) на вас.");
                theirs.notNow = true;
                return r.ok(r.msg("OK, not now.", "Хорошо, не сейчас."), null);
            }
            throw r.fail(400, "Invalid value of subscribeUnsubscribe", "Неверное значение subscribeUnsubscribe");
        });

        // friendList: e-mail addresses and phone numbers ("+79991234567"), separated by commas.
        router.post("user/invite-friends", AUTH, r -> {
            List<String> targets = new ArrayList<>();
            for (String part : r.need("friendList").split(",")) {
                String to = part.trim();
                if (to.isEmpty()) continue;
                if (to.contains("@")) AuthenticationRoutes.validEmail(r, to);
                else if (!to.matches("\\+?[0-9]{7,15}"))
                    throw r.fail(400, "Please enter a valid phone number: " + to, "Пожалуйста, введите правильный номер: " + to);
                targets.add(to);
            }
            if (targets.isEmpty()) throw r.fail(400, "friendList is required", "Поле friendList обязательно");
            String name = r.user.vName == null ? "A friend" : r.user.vName;
            for (String to : targets) {
                store.home().addInvite(r.user.iUserId, to);
                store.outbox().send(to, null, name + " invites you to join Jallavia, the app for drivers.");
            }
            return r.ok(r.msg("Your invitations have been sent.", "Ваши приглашения отправлены."), null);
        });

        // tiIsLocationOn 0 hides the user from the nearby lists until it is 1 again.
        router.post("user/update-location-permission", AUTH, r -> {
            long on = r.needNumber("tiIsLocationOn");
            if (on != 0 && on != 1) throw r.fail(400, "Invalid value of tiIsLocationOn", "Неверное значение tiIsLocationOn");
            store.home().setLocationOn(r.user.iUserId, on == 1);
            return r.ok(r.msg("Location permission updated.", "Разрешение на геолокацию обновлено."), null);
        });

        // fRating from 0 to 5 stars; rating the same user again replaces the earlier rating.
        router.post("user/rating", AUTH, r -> {
            User other = FollowUserRoutes.otherUser(r, store, r.needNumber("iToUserId"));
            float stars;
            try {
                stars = Float.parseFloat(r.need("fRating"));
            } catch (NumberFormatException e) {
                throw r.fail(400, "Invalid value of fRating", "Неверное значение fRating");
            }
            if (stars < 0 || stars > 5) throw r.fail(400, "The rating must be from 0 to 5.", "Оценка должна быть от 0 до 5.");
            store.profileData().ratingsOf(other.iUserId).put(r.user.iUserId, stars);
            return r.ok(r.msg("Thank you for rating " + other.vName + ".", "Спасибо за оценку пользователя " + other.vName + "."), null);
        });
    }
}
