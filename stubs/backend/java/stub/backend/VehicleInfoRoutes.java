// Part of the stand-in for the app's REST server, which cannot be had here: the endpoint of
// com.network.api.VehicleInfoApi that the garage calls (the vehicle catalogue: types, brands,
// colours, years, from Market's tables). The models of a brand (vehicle-info/models/{id}) are
// VehicleInfoAdsRoutes', the same for the garage and the ads.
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
            for (Map.Entry<Long, String> b : Market.BRANDS.entrySet())
                brands.add(Req.map("iVehicleBrandId", b.getKey(), "vVehicleBrandName", b.getValue(), "iVehicleTypeId", 1));
            List<Map<String, Object>> colors = new ArrayList<>();
            for (int i = 0; i < Market.COLORS.length; i++)
                colors.add(Req.map("iVehicleColorId", i + 1L, "vVehicleColorCode", Market.COLORS[i][0]));
            List<Map<String, Object>> years = new ArrayList<>();
            for (int year = Market.LAST_YEAR; year >= Market.FIRST_YEAR; year--)
                years.add(Req.map("iManufactureYearId", (long) (year - Market.FIRST_YEAR + 1), "iManufactureYears", year));
            return r.ok(r.msg("Vehicle information", "Информация о транспорте"),
                    Req.map("vehicleTypes", types, "vehicleBrands", brands, "vehicleColors", colors, "vehicleYears", years));
        });
    }
}
