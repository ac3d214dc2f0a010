// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.UserApi that the profile screens and the garage call (any user's profile,
// pedestrian status, profile photos and videos and their likes). Subscribing and rating are
// HomeUserRoutes', the same for the profile screens and the main screen.
package stub.backend;

import static stub.backend.Router.AUTH;
import static stub.backend.Router.OPEN;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ProfileRoutes {

    static final int MAX_MEDIA = 10;
    static final String[][] SERVICES = {{"None", "Нет"}, {"Looking for a ride", "Ищу попутку"}, {"Taxi", "Такси"},
            {"Rent a car", "Аренда авто"}, {"Package delivery", "Доставка посылок"}};

    static void register(Router router, Store store) {
        ProfileData data = store.profileData();

        // Anyone may look; what concerns the viewer (buddy, subscribed, blocked, own likes) needs a session.
        router.get("user/{iUserId}", OPEN, r -> {
            User user = store.userById(r.needNumber("iUserId"));
            if (user == null) throw r.fail(404, "User not found", "Пользователь не найден");
            return r.ok(r.msg("User profile", "Профиль пользователя"), profile(store, user, r.user, r.lang));
        });

        // tiPedastrain 1: on foot (the garage is locked), 0: driving.
        router.post("user/change-user-status", AUTH, r -> {
            int status = (int) r.needNumber("tiPedastrain");
            if (status != 0 && status != 1) throw r.fail(400, "Invalid value of tiPedastrain", "Неверное значение tiPedastrain");
            r.user.tiPedastrain = status;
            return r.ok(status == 1 ? r.msg("Pedestrian mode is on.", "Режим пешехода включён.")
                    : r.msg("Pedestrian mode is off.", "Режим пешехода выключен."), null);
        });

        // vImage: the key (or keys, comma separated) of photos uploaded to the users folder.
        router.post("user/add-images", AUTH, r -> {
            String[] keys = r.need("vImage").split(",");
            if (data.images(r.user.iUserId).size() + keys.length > MAX_MEDIA)
                throw r.fail(400, "You can add up to 10 photos.", "Можно добавить не более 10 фото.");
            for (String key : keys) data.addImage(r.user.iUserId, ProfileData.publicUrl("users", key.trim()));
            return r.ok(r.msg("Photos added.", "Фото добавлены."), null);
        });

        router.post("user/add-video", AUTH, r -> {
            String video = r.need("vVideo");
            if (data.videos(r.user.iUserId).size() >= MAX_MEDIA)
                throw r.fail(400, "You can add up to 10 videos.", "Можно добавить не более 10 видео.");
            data.addVideo(r.user.iUserId, ProfileData.publicUrl("users", video), ProfileData.publicUrl("users", r.str("vVideoThumbnail")));
            return r.ok(r.msg("Video added.", "Видео добавлено."), null);
        });

        // iUserImgId / iUserVideoId: one id or a comma list, all of the signed-in user's own.
        router.post("user/delete-images", AUTH, r -> {
            List<ProfileData.Media> found = new ArrayList<>();
            for (long id : ids(r, "iUserImgId")) {
                ProfileData.Media m = data.image(id);
                if (m == null || m.iUserId != r.user.iUserId) throw r.fail(404, "Photo not found", "Фото не найдено");
                found.add(m);
            }
            for (ProfileData.Media m : found) data.removeImage(m);
            return r.ok(r.msg("Photo deleted.", "Фото удалено."), null);
        });

        router.post("user/delete-videos", AUTH, r -> {
            List<ProfileData.Media> found = new ArrayList<>();
            for (long id : ids(r, "iUserVideoId")) {
                ProfileData.Media m = data.video(id);
                if (m == null || m.iUserId != r.user.iUserId) throw r.fail(404, "Video not found", "Видео не найдено");
                found.add(m);
            }
            for (ProfileData.Media m : found) data.removeVideo(m);
            return r.ok(r.msg("Video deleted.", "Видео удалено."), null);
        });

        // likeDislike: 1 like, 2 dislike, 0 takes the user's mark away; one mark per user and item.
        router.post("user/like-dislike-post-other-user-profile", AUTH, r -> {
            int mark = (int) r.needNumber("likeDislike");
            if (mark < 0 || mark > 2) throw r.fail(400, "Invalid value of likeDislike", "Неверное значение likeDislike");
            Long imageId = r.number("iUserImgId");
            Long videoId = r.number("iUserVideoId");
            ProfileData.Media m = imageId != null ? data.image(imageId) : videoId != null ? data.video(videoId) : null;
            if (imageId == null && videoId == null) throw r.fail(400, "iUserImgId or iUserVideoId is required", "Укажите iUserImgId или iUserVideoId");
            if (m == null) throw r.fail(404, "Not found", "Не найдено");
            if (mark == 0) m.likes.remove(r.user.iUserId);
            else m.likes.put(r.user.iUserId, mark);
            return r.ok(mark == 1 ? r.msg("Liked.", "Нравится.") : mark == 2 ? r.msg("Disliked.", "Не нравится.")
                    : r.msg("Removed.", "Отменено."), null);
        });
    }

    private static List<Long> ids(Req r, String field) {
        List<Long> ids = new ArrayList<>();
        for (String part : r.need(field).split(",")) {
            try {
                ids.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                throw r.fail(400, "Invalid value of " + field, "Неверное значение " + field);
            }
        }
        return ids;
    }

    /** The user's photos as com.network.model.UserImagesFields, with the viewer's own mark (0 none, 1 like, 2 dislike). */
    static List<Map<String, Object>> images(ProfileData data, long userId, long viewerId) {
        List<Map<String, Object>> images = new ArrayList<>();
        for (ProfileData.Media i : data.images(userId))
            images.add(Req.map("iUserImgId", i.id, "vImage", i.url, "likeDislike", i.likes.getOrDefault(viewerId, 0),
                    "likeCount", i.likeCount(), "disLikeCount", i.dislikeCount()));
        return images;
    }

    /** The user's videos as com.network.model.UserVideosFields, with the viewer's own mark. */
    static List<Map<String, Object>> videos(ProfileData data, long userId, long viewerId) {
        List<Map<String, Object>> videos = new ArrayList<>();
        for (ProfileData.Media v : data.videos(userId))
            videos.add(Req.map("iUserVideoId", v.id, "vVideo", v.url, "vVideoThumbnail", v.thumbnail,
                    "likeDislike", v.likes.getOrDefault(viewerId, 0), "likeCount", v.likeCount(), "disLikeCount", v.dislikeCount()));
        return videos;
    }

    /** The user as com.network.model.UserResponseFields, seen by viewer (null for a guest). */
    static Map<String, Object> profile(Store store, User u, User viewer, int lang) {
        ProfileData data = store.profileData();
        HomeData home = store.home();
        Map<String, Object> m = u.master(null, lang);
        m.remove("vAccessToken");
        long viewerId = viewer == null ? 0 : viewer.iUserId;
        m.put("vQrCodeImg", u.vQrCodeImg == null ? "" : u.vQrCodeImg);
        m.put("txAbout", SocialData.orEmpty(u.txAbout));
        m.put("vEmoji", SocialData.orEmpty(u.vEmoji));
        // the home profile page saves every change with this type (iVehicleTypeId!!): one who has
        // not chosen one yet has the first type, the one that page's spinner shows for them
        m.put("iVehicleTypeId", u.iVehicleTypeId != null ? u.iVehicleTypeId : new java.util.TreeMap<>(Store.VEHICLE_TYPES).firstKey());
        Market.Business business = store.market().businessOf(u.iUserId);
        if (business != null) m.put("iBusinessDetailId", business.iBusinessDetailId);
        ProfileData.Vehicle car = data.vehicleInUse(u.iUserId);
        if (car != null) {
            m.put("vVehiclePlateNo", car.vVehiclePlateNo);
            m.put("vVehicleBrandName", Market.BRANDS.get(car.iVehicleBrandId));
            m.put("vVehicleColorCode", car.vVehicleColorCode);
        } else {
            m.put("vVehiclePlateNo", "");
            m.put("vVehicleBrandName", "");
        }
        m.put("isFollow", data.follows(viewerId, u.iUserId) ? 1 : 0);
        m.put("isBuddy", data.buddiesOf(viewerId).contains(u.iUserId) ? 1 : 0);
        m.put("rating", data.rating(u.iUserId));
        m.put("totalAds", u.totalAdsCount);
        m.put("itotalOfferCount", u.totalOfferCount);
        m.put("friends", data.friendships(u.iUserId).size());
        // as the Posts tab lists them (home posts, feed?iGroupId=0) and the Groups tab (a pending request only in one's own list)
        m.put("itotalFeedCount", store.social().posts().stream().filter(p -> p.iUserId == u.iUserId && p.iGroupId == null && p.shownTo(viewer)).count());
        m.put("totalGroups", store.social().groups().stream().filter(g -> g.listedFor(u.iUserId, viewerId)).count());
        m.put("dbLatitude", u.latitude);
        m.put("dbLongitude", u.longitude);
        m.put("arrImages", images(data, u.iUserId, viewerId));
        m.put("arrVideos", videos(data, u.iUserId, viewerId));
        List<Map<String, Object>> types = new ArrayList<>();
        for (Map.Entry<Integer, String[]> t : new java.util.TreeMap<>(Store.VEHICLE_TYPES).entrySet())
            types.add(Req.map("iVehicleTypeId", t.getKey(), "vVehicleName", t.getValue()[lang == 2 ? 1 : 0]));
        m.put("vehicleTypes", types);
        List<Map<String, Object>> services = new ArrayList<>();
        for (int i = 0; i < SERVICES.length; i++)
            services.add(Req.map("iServiceId", i + 1, "vService", SERVICES[i][lang == 2 ? 1 : 0],
                    "vImage", ProfileData.PUBLIC_URL + "services/" + (i + 1) + ".png")); // the icon, read with vImage!!
        m.put("services", services);
        m.put("totalSubscribers", String.valueOf(home.subscribersOf(u.iUserId).size()));
        m.put("totalSubscriptions", String.valueOf(home.subscriptionsOf(u.iUserId).size()));
        m.put("isSubscribed", home.subscription(viewerId, u.iUserId) != null ? 1 : 0);
        m.put("isBlocked", viewer != null && viewer.blocked.contains(u.iUserId) ? 1 : 0);
        return m;
    }
}
