// Stand-in for the app server's marketplace tables, which cannot be had here: ads with their car
// or part details and photos, price offers made on ads, businesses with their offers, the offer
// categories and the choices of the sell and filter screens (brands, models, years, colours...),
// which are also the vehicle catalogue of the garage (the one brand/model table of the stub).
// Held by the Store; the routes classes AdsRoutes, VehicleInfoAdsRoutes, BusinessDetailRoutes and
// OfferRoutes read and change it under the Store's lock; VehicleInfoRoutes, GarageRoutes and
// ProfileRoutes read the catalogue.
package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Market {

    /** Where uploaded files are served (setting s3_public_url): the S3 stand-in's bucket. */
    static final String FILES = "https://127.0.0.1:" + StubAwsServer.DEFAULT_PORT + "/example-bucket/";
    static final long DAY = 24 * 60 * 60;
    /** An ad is listed for this long after it is published or extended. */
    static final long AD_LIFETIME = 30 * DAY;

    public static final class Media {
        public String vMediaFile;   // the key the app uploaded under ads/<user id>/
        public int tiMediaType = 1;
        public Float fWidth, fHeight;
    }

    public static final class Ad {
        public final long iAdId;
        public final long iUserId;
        public final int tiAdType;      // 1 car, 2 car part
        public final long iCreatedAt;   // seconds
        public long expiresAt;          // seconds
        public int tiIsSold;
        public double fPrice;
        public String vCurrencyType = "EUR", vRemark, txDescription, vOriginalLocation;
        public Double dbLatitude, dbLongitude;
        public int iModelYear, tiShowEmail, tiShowTelePhone;
        // car
        public String vBrandName, vModelName, vEngineType, vCarType, vBodyType, vColorCode, vMileageType;
        public String vEngineVolume, vEnginePower, vVehicleID, vVehicleColorCode;
        public Integer tiAutomaticShift, tiMetallic, tiServiceBook;
        public Float fMileage;
        public Long iVehicleId;
        // part
        public String vPartType, vPartTitle;
        public Integer tiIsNew;
        public final List<Media> media = new ArrayList<>();

        Ad(long id, long userId, int type, long now) {
            this.iAdId = id;
            this.iUserId = userId;
            this.tiAdType = type;
            this.iCreatedAt = now;
            this.expiresAt = now + AD_LIFETIME;
        }

        public String title() {
            return tiAdType == 1 ? vBrandName + " " + vModelName : vPartTitle;
        }
    }

    /** A price offer a user made on an ad ("make an offer"). */
    public static final class PriceOffer {
        public final long iAdId, iUserId;
        public final double fPrice;

        PriceOffer(long adId, long userId, double price) {
            this.iAdId = adId;
            this.iUserId = userId;
            this.fPrice = price;
        }
    }

    public static final class Business {
        public final long iBusinessDetailId;
        public final long iUserId;
        public String vCompnayName, vTaxNumber, txAddress, vCountry, vCity, vPostNumber, vFirstName, vSurName;
        public String vEmailId, vISDCode, vMobileNumber, vBusinessImage, vWebsiteUrl;
        public Double fLatitude, fLongitude, fWidth, fHeight;

        Business(long id, long userId) {
            this.iBusinessDetailId = id;
            this.iUserId = userId;
        }
    }

    public static final class Offer {
        public final long iOfferId;
        public final long iBusinessDetailId;
        public final long iCreatedAt;
        public long iOfferCategoryId;
        public String vTitle, vExpiryDate, vExpiryTime, vOffer, txDescription, vPhoneNumber, vImage, vMedia, vEmailId, txLink;
        public int iViews;

        Offer(long id, long businessId, long now) {
            this.iOfferId = id;
            this.iBusinessDetailId = businessId;
            this.iCreatedAt = now;
        }
    }

    /** Offer categories by id: English and Russian name. */
    static final Map<Long, String[]> OFFER_CATEGORIES = new LinkedHashMap<>();
    /** Brands by id: name and the models (id, name). */
    static final Map<Long, String> BRANDS = new LinkedHashMap<>();
    static final Map<Long, Map<Long, String>> MODELS = new LinkedHashMap<>();
    /** Colours of the sell and filter screens; the first is the slot of a colour the seller picks (code in vVehicleColorCode). */
    static final String[][] COLORS = {
            {"", "Other colour"}, {"#FFFFFF", "White"}, {"#000000", "Black"}, {"#C0C0C0", "Silver"}, {"#FF0000", "Red"},
            {"#0000FF", "Blue"}, {"#008000", "Green"}, {"#FFFF00", "Yellow"}, {"#808080", "Grey"}};
    static final List<String> ENGINE_TYPES = List.of("Petrol", "Diesel", "Electric", "Hybrid", "Gas");
    static final List<String> BODY_TYPES = List.of("Sedan", "Hatchback", "Estate", "SUV", "Coupe", "Van");
    static final List<String> CAR_TYPES = List.of("Passenger car", "Off-road", "Sports car", "Minibus");
    static final List<String> PART_TYPES = List.of("Engine", "Wheels and tyres", "Lights", "Body parts", "Interior");
    static final int FIRST_YEAR = 1990, LAST_YEAR = 2024;
    /** The garage's ids: a colour's iVehicleColorId is its place in COLORS + 1 (1, the custom slot, takes the user's code);
     *  a year's iManufactureYearId is year - FIRST_YEAR + 1. */
    static final long CUSTOM_COLOR_ID = 1;

    static {
        OFFER_CATEGORIES.put(1L, new String[]{"Fuel", "Топливо"});
        OFFER_CATEGORIES.put(2L, new String[]{"Car wash", "Автомойка"});
        OFFER_CATEGORIES.put(3L, new String[]{"Repairs", "Ремонт"});
        OFFER_CATEGORIES.put(4L, new String[]{"Parts", "Запчасти"});
        OFFER_CATEGORIES.put(5L, new String[]{"Food", "Еда"});
        brand(1, "Audi", "A3", "A4", "A6", "Q5");
        brand(2, "BMW", "3 Series", "5 Series", "X3", "X5");
        brand(3, "Lada", "Granta", "Vesta", "Niva");
        brand(4, "Toyota", "Camry", "Corolla", "RAV4");
        brand(5, "Volkswagen", "Golf", "Passat", "Polo", "Tiguan");
        brand(6, "Moskvich");
    }

    /** The colour code of an iVehicleColorId, null for an unknown id. */
    static String colorCode(long colorId) {
        return colorId >= 1 && colorId <= COLORS.length ? COLORS[(int) colorId - 1][0] : null;
    }

    static boolean knownYear(long yearId) {
        return yearId >= 1 && yearId <= LAST_YEAR - FIRST_YEAR + 1;
    }

    private static void brand(long id, String name, String... models) {
        BRANDS.put(id, name);
        Map<Long, String> byId = new LinkedHashMap<>();
        for (int i = 0; i < models.length; i++) byId.put(id * 100 + i + 1, models[i]);
        MODELS.put(id, byId);
    }

    final Map<Long, Ad> ads = new LinkedHashMap<>();
    final List<PriceOffer> priceOffers = new ArrayList<>();
    final Map<Long, Business> businesses = new LinkedHashMap<>();
    final Map<Long, Offer> offers = new LinkedHashMap<>();
    private long nextAdId = 1, nextBusinessId = 1, nextOfferId = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- for tests and routes

    /** A published ad of the user (1 car, 2 part), to be filled in by the caller. */
    public synchronized Ad addAd(User owner, int type) {
        Ad ad = new Ad(nextAdId++, owner.iUserId, type, now());
        ads.put(ad.iAdId, ad);
        return ad;
    }

    public synchronized Ad ad(long id) {
        return ads.get(id);
    }

    public synchronized List<Ad> ads() {
        return new ArrayList<>(ads.values());
    }

    public synchronized List<PriceOffer> priceOffers() {
        return new ArrayList<>(priceOffers);
    }

    public synchronized Business addBusiness(User owner) {
        Business business = new Business(nextBusinessId++, owner.iUserId);
        businesses.put(business.iBusinessDetailId, business);
        return business;
    }

    public synchronized List<Business> businesses() {
        return new ArrayList<>(businesses.values());
    }

    public synchronized Business business(long id) {
        return businesses.get(id);
    }

    public synchronized Business businessOf(long userId) {
        for (Business business : businesses.values()) if (business.iUserId == userId) return business;
        return null;
    }

    public synchronized void removeBusiness(Business business) {
        businesses.remove(business.iBusinessDetailId);
        offers.values().removeIf(o -> o.iBusinessDetailId == business.iBusinessDetailId);
    }

    public synchronized Offer addOffer(Business business) {
        Offer offer = new Offer(nextOfferId++, business.iBusinessDetailId, now());
        offers.put(offer.iOfferId, offer);
        return offer;
    }

    public synchronized Offer offer(long id) {
        return offers.get(id);
    }

    public synchronized List<Offer> offers() {
        return new ArrayList<>(offers.values());
    }

    public synchronized void removeOffer(long id) {
        offers.remove(id);
    }
}
