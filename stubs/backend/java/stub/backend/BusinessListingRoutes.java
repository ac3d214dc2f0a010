// Part of the stand-in for the app's REST server, which cannot be had here: the endpoint of
// com.network.api.BusinessListingApi, the shops and services near a position (within proximity km,
// 100 when not sent), by name (search: "towservice" finds "City Tow Service"), nearest first,
// paged by offset. The session is optional (guests see the shops too).
package stub.backend;

import static stub.backend.Router.OPEN;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class BusinessListingRoutes {

    static void register(Router router, Store store) {
        router.get("business-detail/", OPEN, r -> {
            int offset = HomeListRoutes.offset(r);
            Double lat = HomeListRoutes.decimal(r, "lat");
            Double lng = HomeListRoutes.decimal(r, "long");
            if (lat == null || lng == null) throw r.fail(400, "lat and long are required", "Поля lat и long обязательны");
            Integer proximity = r.integer("proximity");
            int km = proximity == null || proximity <= 0 ? 100 : proximity;
            String search = r.str("search") == null ? null : letters(r.str("search"));

            List<Object[]> found = new ArrayList<>(); // {distance, business}
            for (Market.Business b : store.market().businesses()) {
                if (b.fLatitude == null || b.fLongitude == null) continue;
                if (r.user != null && (r.user.blocked.contains(b.iUserId) || isBlockedBy(store, b.iUserId, r.user))) continue;
                if (search != null && (b.vCompnayName == null || !letters(b.vCompnayName).contains(search))) continue;
                double distance = Math.round(HomeData.distanceKm(lat, lng, b.fLatitude, b.fLongitude) * 10) / 10.0;
                if (distance <= km) found.add(new Object[]{distance, b});
            }
            if (found.isEmpty()) return Req.reply(204, r.msg("No businesses found.", "Компании не найдены."), null);
            found.sort(Comparator.comparing((Object[] row) -> (Double) row[0]));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object[] row : HomeListRoutes.page(found, offset)) {
                Market.Business b = (Market.Business) row[1];
                long highest = 0, offers = 0;
                for (Market.Offer o : store.market().offers()) {
                    if (o.iBusinessDetailId != b.iBusinessDetailId) continue;
                    offers++;
                    highest = Math.max(highest, Math.round(OfferRoutes.percent(o)));
                }
                rows.add(Req.map("iBusinessDetailId", b.iBusinessDetailId, "vCompnayName", b.vCompnayName,
                        "vBusinessImage", b.vBusinessImage, "hasOffer", offers > 0 ? 1 : 0, "highetOfferPercentage", highest,
                        "fHeight", b.fHeight, "fWidth", b.fWidth, "distance", row[0]));
            }
            return r.ok(r.msg("Businesses", "Компании"), Req.map("offset", offset, "limit", HomeListRoutes.PAGE_SIZE,
                    "totalCount", found.size(), "businessList", rows));
        });
    }

    private static boolean isBlockedBy(Store store, long ownerId, User user) {
        User owner = store.userById(ownerId);
        return owner != null && owner.blocked.contains(user.iUserId);
    }

    /** Lower-case letters and digits only, so "Tow Service" and "towservice" compare equal. */
    private static String letters(String s) {
        return s.toLowerCase().replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
