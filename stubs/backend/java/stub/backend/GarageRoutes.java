// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.MyGarageApi that the garage calls (a user's vehicles paged by offset, add, edit,
// delete, mark in use); brands, models, colours and years are checked against Market's catalogue.
package stub.backend;

import static stub.backend.Router.AUTH;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GarageRoutes {

    static final int PAGE_SIZE = 10;

    static void register(Router router, Store store) {
        ProfileData data = store.profileData();

        // iUserId absent: the signed-in user's garage. 204 when the garage is empty.
        router.get("garage", AUTH, r -> {
            int offset = r.integer("offset") == null ? 0 : r.integer("offset");
            if (offset < 0) throw r.fail(400, "Invalid value of offset", "Неверное значение offset");
            Long userId = r.number("iUserId");
            User owner = userId == null || userId == 0 ? r.user : store.userById(userId);
            if (owner == null) throw r.fail(404, "User not found", "Пользователь не найден");
            List<ProfileData.Vehicle> all = data.vehicles(owner.iUserId);
            if (all.isEmpty()) return Req.reply(204, r.msg("No vehicles found.", "Транспорт не найден."), null);
            List<Map<String, Object>> page = new ArrayList<>();
            for (ProfileData.Vehicle v : all.subList(Math.min(offset, all.size()), Math.min(offset + PAGE_SIZE, all.size())))
                page.add(row(v));
            return r.ok(r.msg("Garage", "Гараж"), Req.map("offset", offset, "limit", PAGE_SIZE,
                    "totalCount", all.size(), "garageList", page));
        });

        router.post("garage", AUTH, r -> {
            String plate = r.need("vVehiclePlateNo");
            if (data.vehicleByPlate(plate) != null) throw plateTaken(r);
            ProfileData.Vehicle v = data.addVehicle(r.user.iUserId);
            try {
                fill(r, v, plate);
            } catch (Req.Fail fail) {
                data.removeVehicle(v);
                throw fail;
            }
            r.user.totalVehicleCount = data.vehicles(r.user.iUserId).size();
            return r.ok(r.msg("Vehicle added.", "Транспорт добавлен."), null);
        });

        router.put("garage/{iVehicleId}", AUTH, r -> {
            ProfileData.Vehicle v = own(r, data);
            String plate = r.need("vVehiclePlateNo");
            ProfileData.Vehicle other = data.vehicleByPlate(plate);
            if (other != null && other != v) throw plateTaken(r);
            fill(r, v, plate);
            return r.ok(r.msg("Vehicle updated.", "Транспорт обновлён."), null);
        });

        router.delete("garage/{iVehicleId}", AUTH, r -> {
            data.removeVehicle(own(r, data));
            r.user.totalVehicleCount = data.vehicles(r.user.iUserId).size();
            return r.ok(r.msg("Vehicle deleted.", "Транспорт удалён."), null);
        });

        router.put("garage/in-use/{iVehicleId}", AUTH, r -> {
            ProfileData.Vehicle chosen = own(r, data);
            for (ProfileData.Vehicle v : data.vehicles(r.user.iUserId)) v.inUse = v == chosen;
            return r.ok(r.msg("The vehicle is now in use.", "Теперь используется этот транспорт."), null);
        });
    }

    private static Req.Fail plateTaken(Req r) {
        return r.fail(409, "A vehicle with this plate number is already registered.",
                "Транспорт с таким номером уже зарегистрирован.");
    }

    /** The signed-in user's vehicle of the path id (404 for an unknown one or another user's). */
    private static ProfileData.Vehicle own(Req r, ProfileData data) {
        ProfileData.Vehicle v = data.vehicle(r.needNumber("iVehicleId"));
        if (v == null || v.iUserId != r.user.iUserId) throw r.fail(404, "Vehicle not found", "Транспорт не найден");
        return v;
    }

    /** Checks the catalogue ids and stores the form's fields; a field that is not sent keeps its value. */
    private static void fill(Req r, ProfileData.Vehicle v, String plate) {
        long type = r.needNumber("iVehicleTypeId");
        long brand = r.needNumber("iVehicleBrandId");
        long model = r.needNumber("iVehicleModelId");
        long color = r.needNumber("iVehicleColorId");
        long year = r.needNumber("iManufactureYearId");
        if (!Store.VEHICLE_TYPES.containsKey((int) type)) throw r.fail(400, "Unknown vehicle type", "Неизвестный тип транспорта");
        if (!Market.BRANDS.containsKey(brand)) throw r.fail(400, "Unknown brand", "Неизвестная марка");
        if (!Market.MODELS.get(brand).containsKey(model)) throw r.fail(400, "Choose a model of this brand.", "Выберите модель этой марки.");
        if (Market.colorCode(color) == null) throw r.fail(400, "Unknown colour", "Неизвестный цвет");
        if (!Market.knownYear(year)) throw r.fail(400, "Unknown year", "Неизвестный год");
        String code = color == Market.CUSTOM_COLOR_ID ? r.str("vVehicleColorCode") : Market.colorCode(color);
        if (code == null) throw r.fail(400, "Choose the custom colour.", "Выберите свой цвет.");
        v.iVehicleTypeId = type;
        v.iVehicleBrandId = brand;
        v.iVehicleModelId = model;
        v.iVehicleColorId = color;
        v.iManufactureYearId = year;
        v.vVehicleColorCode = code;
        v.vVehiclePlateNo = plate;
        v.tiIsEmeregencyVehicle = (int) r.needNumber("tiIsEmeregencyVehicle");
        v.tiCarPooling = (int) r.needNumber("tiCarPooling");
        if (r.str("vVehicleImage") != null) v.vVehicleImage = ProfileData.publicUrl("garage/" + v.iUserId, r.str("vVehicleImage"));
        if (r.str("fMileage") != null) {
            try {
                v.fMileage = Float.parseFloat(r.str("fMileage"));
            } catch (NumberFormatException e) {
                throw r.fail(400, "Invalid value of fMileage", "Неверное значение fMileage");
            }
        }
        if (r.raw("vEngineVolume") != null) v.vEngineVolume = r.str("vEngineVolume");
        if (r.raw("vEnginePower") != null) v.vEnginePower = r.str("vEnginePower");
        if (r.integer("tiAutomaticShift") != null) v.tiAutomaticShift = r.integer("tiAutomaticShift");
        if (r.integer("tiMetallic") != null) v.tiMetallic = r.integer("tiMetallic");
        if (r.raw("txDescription") != null) v.txDescription = r.str("txDescription");
    }

    /** A vehicle as com.network.model.GarageResponseFields. */
    static Map<String, Object> row(ProfileData.Vehicle v) {
        Map<String, Object> m = Req.map("iVehicleId", v.iVehicleId, "vVehiclePlateNo", v.vVehiclePlateNo,
                "iVehicleTypeId", v.iVehicleTypeId, "iVehicleBrandId", v.iVehicleBrandId,
                "iVehicleModelId", v.iVehicleModelId, "iVehicleColorId", v.iVehicleColorId,
                "iManufactureYearId", v.iManufactureYearId, "tiIsEmeregencyVehicle", v.tiIsEmeregencyVehicle);
        // the app compares the status with the English "In Use" in every language
        m.put("tiVehicleStatus", v.inUse ? "In Use" : "Not In Use");
        m.put("vVehicleBrandName", Market.BRANDS.get(v.iVehicleBrandId));
        m.put("vVehicleColorCode", v.vVehicleColorCode);
        m.put("tiCarPooling", v.tiCarPooling);
        m.put("tiOnSale", v.tiOnSale);
        m.put("vVehicleImage", v.vVehicleImage);
        m.put("vKms", Math.round(v.fMileage) + " km");
        m.put("tiAutomaticShift", v.tiAutomaticShift);
        m.put("tiMetallic", v.tiMetallic);
        m.put("txDescription", v.txDescription);
        m.put("vEnginePower", v.vEnginePower);
        m.put("vEngineVolume", v.vEngineVolume);
        m.put("fMileage", v.fMileage);
        return m;
    }
}
