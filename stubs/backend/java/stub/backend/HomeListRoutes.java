// Part of the stand-in for the app's REST server, which cannot be had here: the endpoint of
// com.network.api.HomeListApi, the main screen's list of users: the ones near a position (within
// the proximity in km), by name (search), the signed-in user's buddies (isBuddy=1) or friends
// (isFollow=1), filtered by vehicle type (filter) and service (filterservice), paged by offset.
package stub.backend;

import static stub.backend.Router.AUTH;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HomeListRoutes {

    static final int PAGE_SIZE = 10;

    static void register(Router router, Store store) {
        router.get("home-list", AUTH, r -> {
            HomeData home = store.home();
            ProfileData profiles = store.profileData();
            User me = r.user;
            int offset = offset(r);
            Integer proximity = r.integer("proximity");
            int km = proximity == null || proximity <= 0 ? me.iProximity : proximity;
            Double lat = decimal(r, "lat");
            Double lng = decimal(r, "long");
            String search = r.str("search");
            boolean buddies = Integer.valueOf(1).equals(r.integer("isBuddy"));
            boolean friends = Integer.valueOf(1).equals(r.integer("isFollow"));
            Set<Long> types = ids(r, "filter");
            Set<Long> services = ids(r, "filterservice");

            List<Object[]> found = new ArrayList<>(); // {distance or null, user}
            for (User other : store.users()) {
                if (other == me || !other.registered || me.blocked.contains(other.iUserId) || other.blocked.contains(me.iUserId)) continue;
                if (buddies && !profiles.buddiesOf(me.iUserId).contains(other.iUserId)) continue;
                if (friends && !profiles.follows(me.iUserId, other.iUserId)) continue;
                if (!types.isEmpty() && (other.iVehicleTypeId == null || !types.contains((long) other.iVehicleTypeId))) continue;
                if (!services.isEmpty() && (other.iServiceId == null || !services.contains((long) other.iServiceId))) continue;
                Double distance = lat == null || lng == null || other.latitude == null || other.longitude == null ? null
                        : Math.round(HomeData.distanceKm(lat, lng, other.latitude, other.longitude) * 10) / 10.0;
                if (search != null) {
                    if (other.vName == null || !other.vName.toLowerCase().contains(search.toLowerCase())) continue;
                } else if (!buddies && !friends) {
                    // nearby: users who share their position and are within the proximity
                    if (distance == null || distance > km || other.tiIsProxomity == 0 || !home.locationOn(other.iUserId)) continue;
                }
                found.add(new Object[]{distance, other});
            }
            if (found.isEmpty()) return Req.reply(204, r.msg("No users found.", "Пользователи не найдены."), null);
            found.sort(Comparator.comparing((Object[] row) -> row[0] == null ? Double.MAX_VALUE : (Double) row[0])
                    .thenComparing(row -> ((User) row[1]).iUserId));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object[] row : page(found, offset)) rows.add(row((User) row[1], (Double) row[0], me, profiles));
            return r.ok(r.msg("Users", "Пользователи"), Req.map("offset", offset, "limit", PAGE_SIZE, "totalCount", found.size(),
                    "tiUserType", me.tiUserType, "tiIsAddedProfId", me.tiIsAddedProfId, "homeList", rows));
        });
    }

    /** One user as com.network.model.HomeResponseFields, seen by the signed-in user. */
    static Map<String, Object> row(User u, Double distance, User me, ProfileData profiles) {
        ProfileData.Vehicle car = profiles.vehicleInUse(u.iUserId);
        Map<String, Object> m = Req.map("iUserId", u.iUserId, "vName", u.vName, "vProfilePic", u.vProfilePic,
                "vFrontLine", u.vFrontLine, "vISDCode", u.vISDCode, "vMobileNumber", u.vMobileNumber == null ? "" : u.vMobileNumber,
                "vVehiclePlateNo", car == null ? "" : car.vVehiclePlateNo, "tiPedastrain", u.tiPedastrain, "tiCarPooling", car == null ? 0 : car.tiCarPooling, "iVehicleTypeId", u.iVehicleTypeId,
                "iServiceId", u.iServiceId, "tiIsProxomity", u.tiIsProxomity, "isAds", u.totalAdsCount > 0 ? 1 : 0,
                "isFollow", profiles.follows(me.iUserId, u.iUserId) ? 1 : 0,
                "isBuddy", profiles.buddiesOf(me.iUserId).contains(u.iUserId) ? 1 : 0,
                "fRating", profiles.rating(u.iUserId), "distance", distance,
                "arrImages", ProfileRoutes.images(profiles, u.iUserId, me.iUserId), "arrVideos", ProfileRoutes.videos(profiles, u.iUserId, me.iUserId));
        return m;
    }

    static int offset(Req r) {
        int offset = r.integer("offset") == null ? 0 : r.integer("offset");
        if (offset < 0) throw r.fail(400, "Invalid value of offset", "Неверное значение offset");
        return offset;
    }

    static <T> List<T> page(List<T> all, int offset) {
        return new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + PAGE_SIZE, all.size())));
    }

    static Double decimal(Req r, String name) {
        String value = r.str(name);
        if (value == null) return null;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw r.fail(400, "Invalid value of " + name, "Неверное значение " + name);
        }
    }

    /** A comma-separated list of ids ("3,7"), empty when absent. */
    static Set<Long> ids(Req r, String name) {
        Set<Long> ids = new HashSet<>();
        String value = r.str(name);
        if (value == null) return ids;
        for (String part : value.split(",")) {
            if (part.isBlank()) continue;
            try {
                ids.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                throw r.fail(400, "Invalid value of " + name, "Неверное значение " + name);
            }
        }
        return ids;
    }
}
