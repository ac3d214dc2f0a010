// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.VehicleInfoApi that the sell and filter screens of the ads call (the choices
// of those screens, and the models of one brand or of a comma list of brands, which the garage
// asks for too), from Market's catalogue.
package stub.backend;

import static stub.backend.Router.OPEN;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class VehicleInfoAdsRoutes {

    static void register(Router router, Store store) {
        router.get("vehicle-info/ads", OPEN, r -> {
            List<Object> brands = new ArrayList<>();
            for (Map.Entry<Long, String> brand : Market.BRANDS.entrySet())
                brands.add(Req.map("iVehicleBrandId", brand.getKey(), "vVehicleBrandName", brand.getValue(), "iVehicleTypeId", 1));
            List<Object> colors = new ArrayList<>();
            for (String[] color : Market.COLORS) colors.add(Req.map("vVehicleColorCode", color[0], "vVehicleColorName", color[1]));
            List<Object> years = new ArrayList<>();
            for (int year = Market.LAST_YEAR; year >= Market.FIRST_YEAR; year--)
                years.add(Req.map("iManufactureYearId", (long) (year - Market.FIRST_YEAR + 1), "iManufactureYears", year));
            List<String> types = new ArrayList<>();
            for (String[] type : Store.VEHICLE_TYPES.values()) types.add(r.lang == 2 ? type[1] : type[0]);
            return r.ok(r.msg("Vehicle information", "Информация о транспорте"), Req.map(
                    "vehicleTypes", types, "vehicleBrands", brands, "vehicleColors", colors, "vehicleYears", years,
                    "engineTypes", Market.ENGINE_TYPES, "bodyTypes", Market.BODY_TYPES,
                    "partTypes", Market.PART_TYPES, "carTypes", Market.CAR_TYPES));
        });

        // id: one brand id or several, comma-separated ("3,7").
        router.get("vehicle-info/models/{id}", OPEN, r -> {
            List<Object> models = new ArrayList<>();
            for (String id : r.path.get("id").split(",")) {
                Map<Long, String> ofBrand;
                try {
                    ofBrand = Market.MODELS.get(Long.parseLong(id.trim()));
                } catch (NumberFormatException e) {
                    throw r.fail(400, "Invalid value of id", "Неверное значение id");
                }
                if (ofBrand == null) continue;
                for (Map.Entry<Long, String> model : ofBrand.entrySet())
                    models.add(Req.map("iVehicleModelId", model.getKey(), "vVehicleModelName", model.getValue()));
            }
            if (models.isEmpty()) return Req.reply(204, r.msg("No models found.", "Модели не найдены."), null);
            return r.ok(r.msg("Models", "Модели"), models);
        });
    }
}
