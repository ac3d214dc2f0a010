// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.VehicleInfoApi that the garage calls (the vehicle catalogue: types, brands,
// colours, years, and the models of a brand).
package stub.backend;

import static stub.backend.Router.OPEN;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class VehicleInfoRoutes {

    static void register(Router router, Store store) {
        router.get("vehicle-info", OPEN, r -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (Map.Entry<Integer, String[]> t : new java.util.TreeMap<>(Store.VEHICLE_TYPES).entrySet())
                types.add(Req.map("iVehicleTypeId", t.getKey(), "vVehicleName", r.msg(t.getValue()[0], t.getValue()[1])));
            List<Map<String, Object>> brands = new ArrayList<>();
            for (Map.Entry<Long, String> b : ProfileData.BRANDS.entrySet())
                brands.add(Req.map("iVehicleBrandId", b.getKey(), "vVehicleBrandName", b.getValue(), "iVehicleTypeId", 1));
            List<Map<String, Object>> colors = new ArrayList<>();
            for (Map.Entry<Long, String> c : ProfileData.COLORS.entrySet())
                colors.add(Req.map("iVehicleColorId", c.getKey(), "vVehicleColorCode", c.getValue()));
            List<Map<String, Object>> years = new ArrayList<>();
            for (Map.Entry<Long, Integer> y : ProfileData.YEARS.entrySet())
                years.add(Req.map("iManufactureYearId", y.getKey(), "iManufactureYears", y.getValue()));
            return r.ok(r.msg("Vehicle information", "Информация о транспорте"),
                    Req.map("vehicleTypes", types, "vehicleBrands", brands, "vehicleColors", colors, "vehicleYears", years));
        });

        // id: one brand id or several, comma-separated ("3,7").
        router.get("vehicle-info/models/{id}", OPEN, r -> {
            List<Map<String, Object>> models = new ArrayList<>();
            for (String part : r.path.get("id").split(",")) {
                long brand;
                try {
                    brand = Long.parseLong(part.trim());
                } catch (NumberFormatException e) {
                    throw r.fail(400, "Invalid value of id", "Неверное значение id");
                }
                for (Map.Entry<Long, Object[]> m : ProfileData.MODELS.entrySet())
                    if ((Long) m.getValue()[1] == brand)
                        models.add(Req.map("iVehicleModelId", m.getKey(), "vVehicleModelName", m.getValue()[0]));
            }
            if (models.isEmpty()) return Req.reply(204, r.msg("No models found.", "Модели не найдены."), null);
            return r.ok(r.msg("Models", "Модели"), models);
        });
    }
}
