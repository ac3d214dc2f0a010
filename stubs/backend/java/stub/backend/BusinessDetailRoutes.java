// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.BusinessDetailApi that the app's screens call (a user's business by user id,
// a business by its id, register, edit and delete one's own business). One business per user.
package stub.backend;

import static stub.backend.Router.AUTH;
import static stub.backend.Router.OPEN;

import java.math.BigDecimal;
import java.util.Map;

final class BusinessDetailRoutes {

    static void register(Router router, Store store) {
        Market market = store.market();

        router.get("business-detail/{iUserId}", AUTH, r -> {
            Market.Business business = market.businessOf(r.needNumber("iUserId"));
            if (business == null) return Req.reply(204, r.msg("No business registered.", "Бизнес не зарегистрирован."), null);
            return r.ok(r.msg("Business", "Бизнес"), json(business));
        });

        router.get("business-detail/view/{iBusinessId}", OPEN, r -> r.ok(r.msg("Business", "Бизнес"), json(business(r, market, "iBusinessId"))));

        router.post("business-detail", AUTH, r -> {
            if (market.businessOf(r.user.iUserId) != null)
                throw r.fail(409, "You have already registered a business.", "Вы уже зарегистрировали бизнес.");
            Fields fields = new Fields(r);
            Market.Business business = market.addBusiness(r.user);
            fields.into(business);
            return r.ok(r.msg("Your business has been registered.", "Ваш бизнес зарегистрирован."),
                    Req.map("iBusinessDetailId", business.iBusinessDetailId));
        });

        // A business image sent empty keeps the one stored.
        router.put("business-detail/{iUserId}", AUTH, r -> {
            if (r.needNumber("iUserId") != r.user.iUserId)
                throw r.fail(403, "You can only edit your own business.", "Можно изменять только свой бизнес.");
            Market.Business business = market.businessOf(r.user.iUserId);
            if (business == null) throw r.fail(404, "No business registered.", "Бизнес не зарегистрирован.");
            new Fields(r).into(business);
            return r.ok(r.msg("Your business has been updated.", "Ваш бизнес обновлён."), null);
        });

        router.delete("business-detail/{iBusinessId}", AUTH, r -> {
            Market.Business business = business(r, market, "iBusinessId");
            if (business.iUserId != r.user.iUserId)
                throw r.fail(403, "You can only delete your own business.", "Можно удалить только свой бизнес.");
            market.removeBusiness(business);
            return r.ok(r.msg("Your business has been deleted.", "Ваш бизнес удалён."), null);
        });
    }

    static Market.Business business(Req r, Market market, String idName) {
        Market.Business business = market.business(r.needNumber(idName));
        if (business == null) throw r.fail(404, "This business does not exist any more.", "Этот бизнес больше не существует.");
        return business;
    }

    /** The form of register and edit, checked before anything is stored. */
    private static final class Fields {
        final String company, tax, address, country, city, post, first, sur, email, image, isd, mobile, website;
        final Double lat, lng, width, height;

        Fields(Req r) {
            company = r.need("vCompnayName");
            tax = r.need("vTaxNumber");
            address = r.need("txAddress");
            country = r.need("vCountry");
            city = r.need("vCity");
            post = r.need("vPostNumber");
            first = r.need("vFirstName");
            sur = r.need("vSurName");
            email = AuthenticationRoutes.validEmail(r, r.need("vEmailId"));
            image = r.str("vBusinessImage");
            isd = r.str("vISDCode");
            mobile = r.str("vMobileNumber");
            website = r.str("vWebsiteUrl");
            lat = number(r, "fLatitude");
            lng = number(r, "fLongitude");
            width = number(r, "fWidth");
            height = number(r, "fHeight");
        }

        void into(Market.Business b) {
            b.vCompnayName = company;
            b.vTaxNumber = tax;
            b.txAddress = address;
            b.vCountry = country;
            b.vCity = city;
            b.vPostNumber = post;
            b.vFirstName = first;
            b.vSurName = sur;
            b.vEmailId = email;
            b.vISDCode = isd;
            b.vMobileNumber = mobile;
            b.vWebsiteUrl = website;
            if (lat != null) b.fLatitude = lat;
            if (lng != null) b.fLongitude = lng;
            if (image != null) {
                b.vBusinessImage = image;
                b.fWidth = width;
                b.fHeight = height;
            }
        }

        private static Double number(Req r, String name) {
            BigDecimal value = AdsRoutes.decimal(r, name);
            return value == null ? null : value.doubleValue();
        }
    }

    /** com.network.model.BusinessDetailResponseFields; the image as its public URL (uploaded under users/). */
    static Map<String, Object> json(Market.Business b) {
        return Req.map("iUserId", b.iUserId, "iBusinessDetailId", b.iBusinessDetailId, "vCompnayName", b.vCompnayName,
                "vTaxNumber", b.vTaxNumber, "txAddress", b.txAddress, "vCountry", b.vCountry, "vCity", b.vCity,
                "vPostNumber", b.vPostNumber, "vFirstName", b.vFirstName, "vSurName", b.vSurName, "vEmailId", b.vEmailId,
                "vISDCode", b.vISDCode, "vMobileNumber", b.vMobileNumber,
                "vBusinessImage", b.vBusinessImage == null ? null : Market.FILES + "users/" + b.vBusinessImage,
                "vWebsiteUrl", b.vWebsiteUrl, "fLatitude", b.fLatitude, "fLongitude", b.fLongitude,
                "fWidth", b.fWidth, "fHeight", b.fHeight);
    }
}
