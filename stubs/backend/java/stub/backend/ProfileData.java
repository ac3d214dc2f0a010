// Part of the stand-in for the app server's database, which cannot be had here: what the garage and
// profile endpoints keep (vehicles, whose catalogue is Market's; buddies and friend requests,
// ratings, profile photos and videos with their likes), for the main screen's endpoints too;
// subscriptions are HomeData's. The Store holds one.
package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ProfileData {

    /** Where the S3 stand-in serves uploaded files (the app's setting s3_public_url). */
    static final String PUBLIC_URL = "https://127.0.0.1:" + StubAwsServer.DEFAULT_PORT + "/example-bucket/";

    public static final class Vehicle {
        public final long iVehicleId, iUserId;
        public long iVehicleTypeId, iVehicleBrandId, iVehicleModelId, iVehicleColorId, iManufactureYearId;
        public int tiIsEmeregencyVehicle, tiCarPooling, tiAutomaticShift, tiMetallic, tiOnSale;
        public String vVehiclePlateNo, vVehicleColorCode, vVehicleImage, vEngineVolume, vEnginePower, txDescription;
        public float fMileage;
        public boolean inUse;

        Vehicle(long id, long userId) {
            this.iVehicleId = id;
            this.iUserId = userId;
        }
    }

    /** A friend request from one user to another (POST follow); accepted once the other side agrees. */
    public static final class Follow {
        public final long iFollowId, fromUserId, toUserId;
        public boolean accepted;

        Follow(long id, long from, long to) {
            this.iFollowId = id;
            this.fromUserId = from;
            this.toUserId = to;
        }
    }

    /** A profile photo or video; likes maps a user to 1 (like) or 2 (dislike). */
    public static final class Media {
        public final long id, iUserId;
        public final String url, thumbnail;
        public final Map<Long, Integer> likes = new LinkedHashMap<>();

        Media(long id, long userId, String url, String thumbnail) {
            this.id = id;
            this.iUserId = userId;
            this.url = url;
            this.thumbnail = thumbnail;
        }

        public int likeCount() {
            return (int) likes.values().stream().filter(v -> v == 1).count();
        }

        int dislikeCount() {
            return (int) likes.values().stream().filter(v -> v == 2).count();
        }
    }

    private final List<Vehicle> vehicles = new ArrayList<>();
    private final List<Follow> follows = new ArrayList<>();
    private final Map<Long, Set<Long>> buddies = new LinkedHashMap<>();
    /** rated user id → (rater id → rating). */
    private final Map<Long, Map<Long, Float>> ratings = new LinkedHashMap<>();
    private final List<Media> images = new ArrayList<>();
    private final List<Media> videos = new ArrayList<>();
    private long nextVehicleId = 1, nextFollowId = 1, nextMediaId = 1;

    // ---- vehicles

    public synchronized List<Vehicle> vehicles(long userId) {
        List<Vehicle> list = new ArrayList<>();
        for (Vehicle v : vehicles) if (v.iUserId == userId) list.add(v);
        return list;
    }

    public synchronized Vehicle vehicle(long id) {
        for (Vehicle v : vehicles) if (v.iVehicleId == id) return v;
        return null;
    }

    synchronized Vehicle vehicleByPlate(String plate) {
        for (Vehicle v : vehicles) if (v.vVehiclePlateNo.equalsIgnoreCase(plate)) return v;
        return null;
    }

    /** A new vehicle of the user; the user's first vehicle is the one in use. */
    public synchronized Vehicle addVehicle(long userId) {
        Vehicle v = new Vehicle(nextVehicleId++, userId);
        v.inUse = vehicleInUse(userId) == null;
        vehicles.add(v);
        return v;
    }

    synchronized void removeVehicle(Vehicle v) {
        vehicles.remove(v);
        if (v.inUse) {
            List<Vehicle> rest = vehicles(v.iUserId);
            if (!rest.isEmpty()) rest.get(0).inUse = true;
        }
    }

    public synchronized Vehicle vehicleInUse(long userId) {
        for (Vehicle v : vehicles) if (v.iUserId == userId && v.inUse) return v;
        return null;
    }

    // ---- friend requests and buddies

    public synchronized Follow follow(long from, long to) {
        for (Follow f : follows) if (f.fromUserId == from && f.toUserId == to) return f;
        return null;
    }

    public synchronized Follow addFollow(long from, long to) {
        Follow f = new Follow(nextFollowId++, from, to);
        follows.add(f);
        return f;
    }

    public synchronized Follow followById(long id) {
        for (Follow f : follows) if (f.iFollowId == id) return f;
        return null;
    }

    /** Removes the request or friendship between the two, in either direction. */
    synchronized boolean removeFollow(long a, long b) {
        return follows.removeIf(f -> (f.fromUserId == a && f.toUserId == b) || (f.fromUserId == b && f.toUserId == a));
    }

    synchronized void removeFollow(Follow f) {
        follows.remove(f);
    }

    /** Whether viewer has asked the user to be friends, or they are friends. */
    public synchronized boolean follows(long viewer, long user) {
        Follow back = follow(user, viewer);
        return follow(viewer, user) != null || (back != null && back.accepted);
    }

    /** Friend requests addressed to the user that wait for an answer. */
    synchronized List<Follow> pendingRequests(long userId) {
        List<Follow> list = new ArrayList<>();
        for (Follow f : follows) if (!f.accepted && f.toUserId == userId) list.add(f);
        return list;
    }

    /** The user's friendships: accepted requests the user sent or received. */
    public synchronized List<Follow> friendships(long userId) {
        List<Follow> list = new ArrayList<>();
        for (Follow f : follows) if (f.accepted && (f.fromUserId == userId || f.toUserId == userId)) list.add(f);
        return list;
    }

    /** The users someone has starred as buddies (POST follow with tiIsBuddy 1). */
    public synchronized Set<Long> buddiesOf(long userId) {
        return buddies.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    // ---- ratings

    public synchronized Map<Long, Float> ratingsOf(long userId) {
        return ratings.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    /** The average of the user's ratings to one decimal, 0 when nobody has rated them. */
    public synchronized float rating(long userId) {
        Map<Long, Float> given = ratingsOf(userId);
        if (given.isEmpty()) return 0f;
        double sum = 0;
        for (float r : given.values()) sum += r;
        return Math.round(sum / given.size() * 10) / 10f;
    }

    // ---- photos and videos

    public synchronized List<Media> images(long userId) {
        List<Media> list = new ArrayList<>();
        for (Media m : images) if (m.iUserId == userId) list.add(m);
        return list;
    }

    public synchronized List<Media> videos(long userId) {
        List<Media> list = new ArrayList<>();
        for (Media m : videos) if (m.iUserId == userId) list.add(m);
        return list;
    }

    public synchronized Media addImage(long userId, String url) {
        Media m = new Media(nextMediaId++, userId, url, null);
        images.add(m);
        return m;
    }

    public synchronized Media addVideo(long userId, String url, String thumbnail) {
        Media m = new Media(nextMediaId++, userId, url, thumbnail);
        videos.add(m);
        return m;
    }

    synchronized Media image(long id) {
        for (Media m : images) if (m.id == id) return m;
        return null;
    }

    synchronized Media video(long id) {
        for (Media m : videos) if (m.id == id) return m;
        return null;
    }

    synchronized void removeImage(Media m) {
        images.remove(m);
    }

    synchronized void removeVideo(Media m) {
        videos.remove(m);
    }

    /** The public URL of an uploaded file: a key the app sent is served from folder; a full URL stays as it is. */
    static String publicUrl(String folder, String keyOrUrl) {
        if (keyOrUrl == null) return null;
        return keyOrUrl.startsWith("http") ? keyOrUrl : PUBLIC_URL + folder + "/" + keyOrUrl;
    }
}
