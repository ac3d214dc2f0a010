// Part of the stand-in for the app's REST server, which cannot be had here: the endpoint of
// com.network.api.VehicleInfoApi that the live filter calls (the vehicle types, in the request's
// language).
package stub.backend;

import static stub.backend.Router.OPEN;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class HomeVehicleTypeRoutes {

    static void register(Router router, Store store) {
        router.get("vehicle-info/types", OPEN, r -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (Map.Entry<Integer, String[]> type : new TreeMap<>(Store.VEHICLE_TYPES).entrySet())
                types.add(Req.map("iVehicleTypeId", (long) type.getKey(), "vVehicleName", type.getValue()[r.lang == 2 ? 1 : 0]));
            return r.ok(r.msg("Vehicle types", "Типы транспорта"), Req.map("vehicleTypes", types));
        });
    }
}
