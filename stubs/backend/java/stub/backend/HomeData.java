// Stand-in for the app server's tables behind the main screen, which cannot be had here:
// subscriptions (for the profile screens too), invitations, each user's location switch, and the
// distance of users and businesses from a position. Friend requests (follow), buddies, ratings and
// the photos and videos shown on a user's row are ProfileData's (Store.profileData()), the
// businesses Market's.
// Store holds one (Store.home()); the servers hold the Store's lock while they use it.
package stub.backend;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class HomeData {

    /** subscriberId subscribes to userId; notNow: userId answered "not now" to subscribing back. */
    public static final class Subscription {
        public final long iUserSubscriberSubscriptionId;
        public final long subscriberId, userId;
        public final String iCreatedAt = Instant.now().toString();
        public boolean notNow;

        Subscription(long id, long subscriberId, long userId) {
            this.iUserSubscriberSubscriptionId = id;
            this.subscriberId = subscriberId;
            this.userId = userId;
        }
    }

    public static final class Invite {
        public final long fromUserId;
        public final String to;

        Invite(long fromUserId, String to) {
            this.fromUserId = fromUserId;
            this.to = to;
        }
    }

    private long nextId = 1;
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final List<Invite> invites = new ArrayList<>();
    private final Set<Long> locationOff = new LinkedHashSet<>();

    // ---- subscriptions

    public synchronized Subscription subscription(long subscriberId, long userId) {
        for (Subscription s : subscriptions) if (s.subscriberId == subscriberId && s.userId == userId) return s;
        return null;
    }

    public synchronized Subscription subscribe(long subscriberId, long userId) {
        Subscription existing = subscription(subscriberId, userId);
        if (existing != null) return existing;
        Subscription s = new Subscription(nextId++, subscriberId, userId);
        subscriptions.add(s);
        return s;
    }

    public synchronized boolean unsubscribe(long subscriberId, long userId) {
        return subscriptions.remove(subscription(subscriberId, userId));
    }

    /** Who subscribes to the user (listType 0), newest first. */
    public synchronized List<Subscription> subscribersOf(long userId) {
        List<Subscription> list = new ArrayList<>();
        for (Subscription s : subscriptions) if (s.userId == userId) list.add(0, s);
        return list;
    }

    /** Whom the user subscribes to (listType 1), newest first. */
    public synchronized List<Subscription> subscriptionsOf(long userId) {
        List<Subscription> list = new ArrayList<>();
        for (Subscription s : subscriptions) if (s.subscriberId == userId) list.add(0, s);
        return list;
    }

    // ---- invitations and the location switch

    public synchronized void addInvite(long fromUserId, String to) {
        invites.add(new Invite(fromUserId, to));
    }

    public synchronized List<Invite> invites() {
        return new ArrayList<>(invites);
    }

    public synchronized void setLocationOn(long userId, boolean on) {
        if (on) locationOff.remove(userId);
        else locationOff.add(userId);
    }

    public synchronized boolean locationOn(long userId) {
        return !locationOff.contains(userId);
    }

    /** Great-circle distance in km between two positions. */
    static double distanceKm(double lat1, double long1, double lat2, double long2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLong = Math.toRadians(long2 - long1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLong / 2) * Math.sin(dLong / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
