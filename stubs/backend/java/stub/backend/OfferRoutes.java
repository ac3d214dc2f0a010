// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.OfferApi that the app's screens call (the offers of a business with its card,
// the offer categories, one offer, create, edit and delete one's own business's offers).
package stub.backend;

import static stub.backend.Router.AUTH;
import static stub.backend.Router.OPEN;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OfferRoutes {

    static final int PAGE_SIZE = 10;

    static void register(Router router, Store store) {
        Market market = store.market();

        // The offers of one business (iBusinessDetailId) with its card, or of every business;
        // vTitle and vOffer narrow them down; sort 1 orders by the highest offer first.
        router.get("offer/", OPEN, r -> {
            AdsRoutes.decimal(r, "lat");
            AdsRoutes.decimal(r, "lng");
            Long businessId = r.number("iBusinessDetailId");
            Market.Business business = businessId == null || businessId == 0 ? null : BusinessDetailRoutes.business(r, market, "iBusinessDetailId");
            String title = r.str("vTitle") == null ? null : r.str("vTitle").toLowerCase();
            List<Market.Offer> found = new ArrayList<>();
            for (Market.Offer offer : market.offers()) {
                if (business != null && offer.iBusinessDetailId != business.iBusinessDetailId) continue;
                if (title != null && !offer.vTitle.toLowerCase().contains(title)) continue;
                if (r.str("vOffer") != null && !r.str("vOffer").equals(offer.vOffer)) continue;
                found.add(offer);
            }
            if ("1".equals(r.str("sort"))) found.sort((a, b) -> Double.compare(percent(b), percent(a)));
            List<Object> rows = new ArrayList<>();
            for (Market.Offer offer : found) rows.add(json(market, offer, r.lang));
            return r.ok(r.msg("Offers", "Предложения"), Req.map("offset", 0, "limit", found.size(), "totalCount", found.size(),
                    "businessDetail", business == null ? null : BusinessDetailRoutes.json(business), "offerDetail", rows));
        });

        router.get("offer-category", AUTH, r -> {
            int offset = r.integer("offset") == null ? 0 : r.integer("offset");
            List<Object> all = new ArrayList<>();
            for (Map.Entry<Long, String[]> c : Market.OFFER_CATEGORIES.entrySet())
                all.add(Req.map("iOfferCategoryId", c.getKey(), "vName", r.lang == 2 ? c.getValue()[1] : c.getValue()[0]));
            if (offset >= all.size()) return Req.reply(204, r.msg("No categories found.", "Категории не найдены."), null);
            return r.ok(r.msg("Offer categories", "Категории предложений"), Req.map("offset", offset, "limit", PAGE_SIZE,
                    "totalCount", all.size(), "categoryDetail", all.subList(offset, Math.min(all.size(), offset + PAGE_SIZE))));
        });

        router.get("offer/view/{iOfferId}", OPEN, r -> {
            Market.Offer offer = offer(r, market);
            Market.Business business = market.business(offer.iBusinessDetailId);
            if (r.user == null || business.iUserId != r.user.iUserId) offer.iViews++;
            Map<String, Object> m = json(market, offer, r.lang);
            m.put("iUserId", business.iUserId);
            m.put("vName", business.vFirstName + " " + business.vSurName);
            m.put("vISDCode", business.vISDCode);
            m.put("vMobileNumber", business.vMobileNumber);
            m.put("vCountry", business.vCountry);
            m.put("fLatitude", business.fLatitude);
            m.put("fLongitude", business.fLongitude);
            return r.ok(r.msg("Offer", "Предложение"), m);
        });

        router.post("offer", AUTH, r -> {
            Market.Business business = ownBusiness(r, market);
            Fields fields = new Fields(r);
            Market.Offer offer = market.addOffer(business);
            fields.into(offer);
            offer.vImage = r.str("vImage");
            r.user.totalOfferCount++;
            return r.ok(r.msg("Your offer has been created.", "Ваше предложение создано."), null);
        });

        // An image that is not sent keeps the one stored.
        router.put("offer/{iOfferId}", AUTH, r -> {
            Market.Offer offer = ownOffer(r, market);
            Market.Business business = ownBusiness(r, market);
            if (business.iBusinessDetailId != offer.iBusinessDetailId)
                throw r.fail(400, "An offer cannot move to another business.", "Предложение нельзя перенести в другой бизнес.");
            new Fields(r).into(offer);
            if (r.str("vImage") != null) offer.vImage = r.str("vImage");
            return r.ok(r.msg("Your offer has been updated.", "Ваше предложение обновлено."), null);
        });

        router.delete("offer/{iOfferId}", AUTH, r -> {
            Market.Offer offer = ownOffer(r, market);
            market.removeOffer(offer.iOfferId);
            r.user.totalOfferCount = Math.max(0, r.user.totalOfferCount - 1);
            return r.ok(r.msg("Your offer has been deleted.", "Ваше предложение удалено."), null);
        });
    }

    private static Market.Business ownBusiness(Req r, Market market) {
        Market.Business business = BusinessDetailRoutes.business(r, market, "iBusinessDetailId");
        if (business.iUserId != r.user.iUserId) throw r.fail(403, "This is not your business.", "Это не ваш бизнес.");
        return business;
    }

    private static Market.Offer offer(Req r, Market market) {
        Market.Offer offer = market.offer(r.needNumber("iOfferId"));
        if (offer == null) throw r.fail(404, "This offer does not exist any more.", "Это предложение больше не существует.");
        return offer;
    }

    private static Market.Offer ownOffer(Req r, Market market) {
        Market.Offer offer = offer(r, market);
        if (market.business(offer.iBusinessDetailId).iUserId != r.user.iUserId)
            throw r.fail(403, "This is not your offer.", "Это не ваше предложение.");
        return offer;
    }

    static double percent(Market.Offer offer) {
        try {
            return Double.parseDouble(offer.vOffer.replace("%", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The form of create and edit, checked before anything is stored. */
    private static final class Fields {
        final long category;
        final String title, date, time, value, description, phone, media, email, link;

        Fields(Req r) {
            category = r.needNumber("iOfferCategoryId");
            if (!Market.OFFER_CATEGORIES.containsKey(category))
                throw r.fail(400, "Unknown offer category", "Неизвестная категория предложения");
            title = r.need("vTitle");
            date = r.need("vExpiryDate");
            if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) throw r.fail(400, "Invalid value of vExpiryDate", "Неверное значение vExpiryDate");
            time = r.need("vExpiryTime");
            value = r.need("vOffer");
            description = r.need("txDescription");
            phone = r.str("vPhoneNumber");
            media = r.str("vMedia");
            email = r.str("vEmailId") == null ? null : AuthenticationRoutes.validEmail(r, r.str("vEmailId"));
            link = r.str("txLink");
        }

        void into(Market.Offer o) {
            o.iOfferCategoryId = category;
            o.vTitle = title;
            o.vExpiryDate = date;
            o.vExpiryTime = time;
            o.vOffer = value;
            o.txDescription = description;
            o.vPhoneNumber = phone;
            o.vMedia = media;
            o.vEmailId = email;
            o.txLink = link;
        }
    }

    /** com.network.model.OfferResponseField; the image as its public URL (uploaded under offers/<owner id>/). */
    private static Map<String, Object> json(Market market, Market.Offer o, int lang) {
        long owner = market.business(o.iBusinessDetailId).iUserId;
        String[] category = Market.OFFER_CATEGORIES.get(o.iOfferCategoryId);
        return Req.map("iOfferId", o.iOfferId, "iBusinessDetailId", o.iBusinessDetailId, "iOfferCategoryId", o.iOfferCategoryId,
                "vTitle", o.vTitle, "vPhoneNumber", o.vPhoneNumber, "vCategoryName", lang == 2 ? category[1] : category[0],
                "vOfferNumber", String.format("OF%06d", o.iOfferId), "vExpiryDate", o.vExpiryDate, "vExpiryTime", o.vExpiryTime,
                "vOffer", o.vOffer, "txDescription", o.txDescription, "vImage", o.vImage == null ? null : Market.FILES + "offers/" + owner + "/" + o.vImage, "vMedia", o.vMedia,
                "iViews", o.iViews, "vEmailId", o.vEmailId, "txLink", o.txLink, "iCreatedAt", o.iCreatedAt);
    }
}
