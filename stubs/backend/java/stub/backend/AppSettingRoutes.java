// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.AppSettingApi (latest app version, the user's proximity).
package stub.backend;

import static stub.backend.Router.AUTH;
import static stub.backend.Router.OPEN;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AppSettingRoutes {

    private static final Pattern VERSION = Pattern.compile("(.*)\\((\\d+)\\)");

    static void register(Router router, Store store) {
        // vVersion and the latest version are "name(code)"; isLatest compares the codes.
        router.get("app-setting/version", OPEN, r -> {
            Matcher asked = VERSION.matcher(r.need("vVersion"));
            if (!asked.matches()) throw r.fail(400, "Invalid version", "Неверная версия");
            String latest = store.latestVersion();
            Matcher current = VERSION.matcher(latest);
            current.matches();
            boolean isLatest = Long.parseLong(asked.group(2)) >= Long.parseLong(current.group(2));
            String message = isLatest
                    ? r.msg("You are using the latest version.", "У вас последняя версия.")
                    : r.msg("A new version " + latest + " is available. Please update the app.",
                            "Доступна новая версия " + latest + ". Пожалуйста, обновите приложение.");
            return r.ok(message, Req.map("isMandatoryFlag", store.mandatoryUpdate() ? 1 : 0,
                    "latestVersion", latest, "isLatest", isLatest ? 1 : 0));
        });

        router.put("app-setting/proximity", AUTH, r -> {
            long km = r.needNumber("iProximity");
            if (km < 0 || km > 20000) throw r.fail(400, "Proximity must be between 0 and 20000 km", "Радиус должен быть от 0 до 20000 км");
            r.user.iProximity = (int) km;
            return r.ok(r.msg("Proximity updated.", "Радиус обновлён."), null);
        });
    }
}
