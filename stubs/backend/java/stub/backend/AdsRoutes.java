// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.AdsApi that the app's screens call (the ads list with search, sort and filter,
// one ad, selling a car or a car part, marking sold, extending, making a price offer).
package stub.backend;

import static stub.backend.Router.AUTH;
import static stub.backend.Router.OPEN;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class AdsRoutes {

    static final int PAGE_SIZE = 10;

    static void register(Router router, Store store) {
        Market market = store.market();

        // All current ads (not sold, not expired), or one user's ads (iUserId, or myAds=1 for the
        // signed-in user's own) with the sold ones; paged by offset.
        router.get("ads", OPEN, r -> {
            int offset = r.integer("offset") == null ? 0 : r.integer("offset");
            Long ofUser = r.number("iUserId");
            if (Integer.valueOf(1).equals(r.integer("myAds")) && r.user != null) ofUser = r.user.iUserId;
            boolean history = Integer.valueOf(1).equals(r.integer("showHistory"));
            String search = r.str("search") == null ? null : r.str("search").toLowerCase();
            JsonObject filter = filter(r);
            long now = Market.now();
            List<Market.Ad> found = new ArrayList<>();
            for (Market.Ad ad : market.ads()) {
                if (ofUser != null ? ad.iUserId != ofUser : (ad.tiIsSold == 1 || ad.expiresAt < now) && !history) continue;
                if (search != null && !(ad.title() + " " + ad.txDescription).toLowerCase().contains(search)) continue;
                if (filter != null && !matches(ad, filter)) continue;
                found.add(ad);
            }
            found.sort(order(r.integer("sort")));
            if (offset >= found.size()) return Req.reply(204, r.msg("No ads found.", "Объявления не найдены."), null);
            List<Object> page = new ArrayList<>();
            for (Market.Ad ad : found.subList(offset, Math.min(found.size(), offset + PAGE_SIZE))) page.add(listItem(ad));
            return r.ok(r.msg("Ads", "Объявления"), Req.map("offset", offset, "limit", PAGE_SIZE, "totalCount", found.size(), "adsList", page));
        });

        router.get("ads/{iAdId}", OPEN, r -> r.ok(r.msg("Ad", "Объявление"), detail(store, ad(r, market))));

        router.post("ads/sell-car", AUTH, r -> {
            List<Market.Media> media = checkSale(r);
            String brand = r.need("vBrandName"), model = r.need("vModelName");
            int year = (int) r.needNumber("iModelYear");
            String engine = r.need("vEngineType");
            Market.Ad ad = market.addAd(r.user, 1);
            ad.vBrandName = brand;
            ad.vModelName = model;
            ad.iModelYear = year;
            ad.vEngineType = engine;
            ad.tiAutomaticShift = r.integer("tiAutomaticShift");
            ad.vCarType = r.str("vCarType");
            ad.vBodyType = r.str("vBodyType");
            ad.vColorCode = r.str("vColorCode");
            ad.tiMetallic = r.integer("tiMetallic");
            ad.fMileage = decimal(r, "fMileage") == null ? null : decimal(r, "fMileage").floatValue();
            ad.vMileageType = r.str("vMileageType");
            ad.vEngineVolume = r.str("vEngineVolume");
            ad.vEnginePower = r.str("vEnginePower");
            ad.tiServiceBook = r.integer("tiServiceBook");
            ad.iVehicleId = r.number("iVehicleId");
            ad.vVehicleID = r.str("vVehicleID");
            ad.vVehicleColorCode = r.str("vVehicleColorCode");
            return published(r, ad, media);
        });

        router.post("ads/sell-car-part", AUTH, r -> {
            List<Market.Media> media = checkSale(r);
            String type = r.need("vPartType"), title = r.need("vPartTitle");
            int year = (int) r.needNumber("iModelYear");
            Market.Ad ad = market.addAd(r.user, 2);
            ad.vPartType = type;
            ad.vPartTitle = title;
            ad.iModelYear = year;
            ad.tiIsNew = r.integer("tiIsNew");
            return published(r, ad, media);
        });

        router.put("ads/sold/{iAdId}", AUTH, r -> {
            Market.Ad ad = ownAd(r, market);
            if (ad.tiIsSold == 1) throw r.fail(400, "This ad is already marked as sold.", "Это объявление уже отмечено как проданное.");
            ad.tiIsSold = 1;
            return r.ok(r.msg("Your ad has been marked as sold.", "Объявление отмечено как проданное."), null);
        });

        router.post("ads/extend-expire-date", AUTH, r -> {
            Market.Ad ad = ownAd(r, market);
            if (ad.tiIsSold == 1) throw r.fail(400, "A sold ad cannot be extended.", "Проданное объявление нельзя продлить.");
            ad.expiresAt = Math.max(ad.expiresAt, Market.now()) + Market.AD_LIFETIME;
            return r.ok(r.msg("Your ad has been extended by 30 days.", "Объявление продлено на 30 дней."), null);
        });

        router.post("ads/make-offer", AUTH, r -> {
            Market.Ad ad = ad(r, market);
            BigDecimal price = decimal(r, "fPrice");
            if (price == null || price.signum() <= 0) throw r.fail(400, "Please enter a price.", "Пожалуйста, введите цену.");
            if (ad.iUserId == r.user.iUserId) throw r.fail(400, "You cannot make an offer on your own ad.", "Нельзя предложить цену за своё объявление.");
            if (ad.tiIsSold == 1) throw r.fail(400, "This ad has been sold.", "Это объявление уже продано.");
            synchronized (market) {
                market.priceOffers.add(new Market.PriceOffer(ad.iAdId, r.user.iUserId, price.doubleValue()));
            }
            store.chat().notify(ad.iUserId, "makeOffer", (int) ad.iAdId, "New offer",
                    r.user.vName + " offered " + ad.vCurrencyType + " " + price.stripTrailingZeros().toPlainString() + " for " + ad.title() + ".");
            return r.ok(r.msg("Your offer has been sent to the seller.", "Ваше предложение отправлено продавцу."), null);
        });
    }

    private static Market.Ad ad(Req r, Market market) {
        Market.Ad ad = market.ad(r.needNumber("iAdId"));
        if (ad == null) throw r.fail(404, "This ad does not exist any more.", "Это объявление больше не существует.");
        return ad;
    }

    private static Market.Ad ownAd(Req r, Market market) {
        Market.Ad ad = ad(r, market);
        if (ad.iUserId != r.user.iUserId) throw r.fail(403, "This is not your ad.", "Это не ваше объявление.");
        return ad;
    }

    /** The photos uploaded before (mediaData: JSON list of AdsMediaResponseFields); at least one. */
    private static List<Market.Media> media(Req r) {
        List<Market.Media> media;
        try {
            media = new Gson().fromJson(r.need("mediaData"), new TypeToken<List<Market.Media>>() {}.getType());
        } catch (JsonParseException e) {
            throw r.fail(400, "Invalid value of mediaData", "Неверное значение mediaData");
        }
        if (media == null) media = new ArrayList<>();
        media.removeIf(m -> m == null || m.vMediaFile == null || m.vMediaFile.isBlank());
        if (media.isEmpty()) throw r.fail(400, "Please add at least one photo.", "Пожалуйста, добавьте хотя бы одно фото.");
        return media;
    }

    /** The checks both kinds of ad share: the seller is the signed-in user, a price, a location and photos. */
    private static List<Market.Media> checkSale(Req r) {
        if (r.needNumber("iUserId") != r.user.iUserId) throw r.fail(403, "You can only sell as yourself.", "Продавать можно только от своего имени.");
        BigDecimal price = decimal(r, "fPrice");
        if (price == null || price.signum() <= 0) throw r.fail(400, "Please enter a price.", "Пожалуйста, введите цену.");
        if (r.str("vOriginalLocation") == null) throw r.fail(400, "Please choose the location.", "Пожалуйста, выберите место.");
        return media(r);
    }

    /** The fields both kinds of ad share, then the new ad's id. */
    private static Map<String, Object> published(Req r, Market.Ad ad, List<Market.Media> media) {
        ad.fPrice = decimal(r, "fPrice").doubleValue();
        ad.vOriginalLocation = r.str("vOriginalLocation");
        if (r.str("vCurrencyType") != null) ad.vCurrencyType = r.str("vCurrencyType");
        ad.vRemark = r.str("vRemark");
        ad.txDescription = r.str("txDescription");
        ad.dbLatitude = decimal(r, "dbLatitude") == null ? null : decimal(r, "dbLatitude").doubleValue();
        ad.dbLongitude = decimal(r, "dbLongitude") == null ? null : decimal(r, "dbLongitude").doubleValue();
        ad.tiShowEmail = Integer.valueOf(1).equals(r.integer("tiShowEmail")) ? 1 : 0;
        ad.tiShowTelePhone = Integer.valueOf(1).equals(r.integer("tiShowTelePhone")) ? 1 : 0;
        ad.media.addAll(media);
        r.user.totalAdsCount++;
        return r.ok(r.msg("Your ad has been published.", "Ваше объявление опубликовано."), Req.map("iAdId", ad.iAdId));
    }

    static BigDecimal decimal(Req r, String name) {
        String value = r.str(name);
        if (value == null) return null;
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            throw r.fail(400, "Invalid value of " + name, "Неверное значение " + name);
        }
    }

    private static String price(Market.Ad ad) {
        return ad.vCurrencyType + " " + BigDecimal.valueOf(ad.fPrice).stripTrailingZeros().toPlainString();
    }

    private static String url(Market.Ad ad, Market.Media media) {
        return Market.FILES + "ads/" + ad.iUserId + "/" + media.vMediaFile;
    }

    private static Map<String, Object> listItem(Market.Ad ad) {
        Market.Media first = ad.media.isEmpty() ? null : ad.media.get(0);
        Map<String, Object> m = Req.map("iAdId", ad.iAdId, "vAdNo", adNo(ad), "tiAdType", ad.tiAdType, "price", price(ad),
                "title", ad.title(), "iCreatedAt", String.valueOf(ad.iCreatedAt), "tiIsSold", ad.tiIsSold);
        if (first != null) {
            m.put("tiMediaType", first.tiMediaType);
            m.put("vMediaFile", url(ad, first));
            m.put("fHeight", first.fHeight == null ? 0f : first.fHeight);
            m.put("fWidth", first.fWidth == null ? 0f : first.fWidth);
        }
        return m;
    }

    private static String adNo(Market.Ad ad) {
        return String.format("AD%06d", ad.iAdId);
    }

    /** com.network.model.AdsDetailResponseData: the ad, its seller and the car or part details. */
    private static Map<String, Object> detail(Store store, Market.Ad ad) {
        User seller = store.userById(ad.iUserId);
        Map<String, Object> m = Req.map("iAdId", ad.iAdId, "vAdNo", adNo(ad), "iUserId", ad.iUserId,
                "vName", seller.vName, "vProfilePic", seller.vProfilePic, "tiAdType", ad.tiAdType, "price", price(ad),
                "vCurrencyType", ad.vCurrencyType, "iCreatedAt", String.valueOf(ad.iCreatedAt), "iModelYear", ad.iModelYear,
                "txDescription", ad.txDescription, "vRemark", ad.vRemark, "vOriginalLocation", ad.vOriginalLocation,
                "dbLatitude", ad.dbLatitude, "dbLongitude", ad.dbLongitude, "tiIsSold", ad.tiIsSold,
                "isExpire", ad.expiresAt < Market.now() ? 1L : 0L);
        if (ad.tiShowEmail == 1) m.put("vEmailId", seller.vEmailId);
        if (ad.tiShowTelePhone == 1 && seller.vMobileNumber != null) {
            m.put("vISDCode", seller.vISDCode);
            m.put("vMobileNumber", seller.vMobileNumber);
        }
        if (ad.tiAdType == 1) {
            m.put("vVehiclePlateNo", ad.vVehicleID);
            m.put("carDetail", Req.map("iAdCarId", ad.iAdId, "iAdId", ad.iAdId, "vBrandName", ad.vBrandName,
                    "vModelName", ad.vModelName, "vEngineType", ad.vEngineType, "tiAutomaticShift", ad.tiAutomaticShift,
                    "vCarType", ad.vCarType, "vBodyType", ad.vBodyType, "vColorCode", ad.vColorCode, "tiMetallic", ad.tiMetallic,
                    "vMileageType", ad.vMileageType, "fMileage", ad.fMileage, "vEngineVolume", ad.vEngineVolume,
                    "vEnginePower", ad.vEnginePower, "vVehicleID", ad.vVehicleID, "tiServiceBook", ad.tiServiceBook));
        } else {
            m.put("carPartDetail", Req.map("iAdCarId", ad.iAdId, "iAdId", ad.iAdId, "vPartType", ad.vPartType,
                    "tiIsNew", ad.tiIsNew, "vPartTitle", ad.vPartTitle));
        }
        List<Object> media = new ArrayList<>();
        for (Market.Media one : ad.media)
            media.add(Req.map("iAdId", ad.iAdId, "tiMediaType", one.tiMediaType, "vMediaFile", url(ad, one),
                    "fHeight", one.fHeight, "fWidth", one.fWidth));
        m.put("media", media);
        return m;
    }

    // ---- sort and filter of the list

    /** sort (rows of the app's sort screen): 1 newest, 2 oldest, 3 price low to high, 4 high to low. */
    private static Comparator<Market.Ad> order(Integer sort) {
        Comparator<Market.Ad> newest = Comparator.comparingLong((Market.Ad ad) -> ad.iAdId).reversed();
        if (sort == null) return newest;
        switch (sort) {
            case 2: return newest.reversed();
            case 3: return Comparator.comparingDouble((Market.Ad ad) -> ad.fPrice).thenComparing(newest);
            case 4: return Comparator.comparingDouble((Market.Ad ad) -> -ad.fPrice).thenComparing(newest);
            default: return newest;
        }
    }

    /** filter: the app's FilterData as JSON (type 0 all, 1 cars, 2 parts; lists of accepted values; min/max ranges, 0 = open). */
    private static JsonObject filter(Req r) {
        String json = r.str("filter");
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, JsonObject.class);
        } catch (JsonParseException | ClassCastException e) {
            throw r.fail(400, "Invalid value of filter", "Неверное значение filter");
        }
    }

    private static boolean matches(Market.Ad ad, JsonObject f) {
        int type = f.has("type") ? f.get("type").getAsInt() : 0;
        if (type == 1 && ad.tiAdType != 1 || type == 2 && ad.tiAdType != 2) return false;
        if (!in(f, "iModelYear", String.valueOf(ad.iModelYear), JsonElement::getAsString)) return false;
        if (!range(f, "fPrice", ad.fPrice)) return false;
        if (type == 1) {
            if (!in(f, "vBrandName", ad.vBrandName, JsonElement::getAsString)) return false;
            if (!in(f, "vModelName", ad.vModelName, JsonElement::getAsString)) return false;
            if (!in(f, "vEngineType", ad.vEngineType, JsonElement::getAsString)) return false;
            if (!in(f, "vColorCode", ad.vColorCode, JsonElement::getAsString)) return false;
            if (!in(f, "vCarType", ad.vCarType, JsonElement::getAsString)) return false;
            if (!in(f, "vBodyType", ad.vBodyType, JsonElement::getAsString)) return false;
            if (!in(f, "tiAutomaticShift", ad.tiAutomaticShift == null ? 0 : ad.tiAutomaticShift, JsonElement::getAsInt)) return false;
            if (!range(f, "fMileage", ad.fMileage == null ? 0 : ad.fMileage)) return false;
        }
        if (type == 2 && !in(f, "vPartType", ad.vPartType, JsonElement::getAsString)) return false;
        return true;
    }

    /** An empty or missing list accepts every value. */
    private static <T> boolean in(JsonObject f, String name, T value, Function<JsonElement, T> read) {
        if (!f.has(name) || !f.get(name).isJsonArray()) return true;
        JsonArray list = f.getAsJsonArray(name);
        if (list.size() == 0) return true;
        for (JsonElement e : list) if (read.apply(e).toString().equalsIgnoreCase(String.valueOf(value))) return true;
        return false;
    }

    private static boolean range(JsonObject f, String name, double value) {
        if (!f.has(name) || !f.get(name).isJsonObject()) return true;
        JsonObject range = f.getAsJsonObject(name);
        int min = range.has("min") ? range.get("min").getAsInt() : 0;
        int max = range.has("max") ? range.get("max").getAsInt() : 0;
        return (min <= 0 || value >= min) && (max <= 0 || value <= max);
    }
}
