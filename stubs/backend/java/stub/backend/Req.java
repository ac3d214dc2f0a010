// Part of the stand-in for the app's REST server, which cannot be had here: one request as the
// route handlers see it (path values, form and query fields, language, signed-in user) and the
// answers they give in the envelope of com.network.model (responseCode, responseMessage, responseData).
package stub.backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class Req {

    /** Ends a handler with this responseCode and message (the HTTP status stays 200). */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Map<String, String> params;   // form fields and query parameters
    final Map<String, String> path;     // values of {placeholders}
    final int lang;                     // header lang: 1 English, 2 Russian
    final User user;                    // from "authorization: Bearer <token>", or null
    final String token;

    Req(Map<String, String> params, Map<String, String> path, int lang, User user, String token) {
        this.params = params;
        this.path = path;
        this.lang = lang;
        this.user = user;
        this.token = token;
    }

    /** The message in the request's language. */
    String msg(String english, String russian) {
        return lang == 2 ? russian : english;
    }

    Fail fail(int code, String english, String russian) {
        return new Fail(code, msg(english, russian));
    }

    /** A field as sent, or null when it is absent. */
    String raw(String name) {
        return params.get(name);
    }

    /** A field trimmed, or null when it is absent or blank. */
    String str(String name) {
        String value = params.get(name);
        return value == null || value.isBlank() ? null : value.trim();
    }

    /** A field that must be present and not blank (400 otherwise). */
    String need(String name) {
        String value = str(name);
        if (value == null) throw fail(400, name + " is required", "Поле " + name + " обязательно");
        return value;
    }

    /** A whole-number field or path value, or null when it is absent (400 when it is not a number). */
    Long number(String name) {
        String value = path.containsKey(name) ? path.get(name) : str(name);
        if (value == null) return null;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw fail(400, "Invalid value of " + name, "Неверное значение " + name);
        }
    }

    long needNumber(String name) {
        Long value = number(name);
        if (value == null) throw fail(400, name + " is required", "Поле " + name + " обязательно");
        return value;
    }

    Integer integer(String name) {
        Long value = number(name);
        return value == null ? null : value.intValue();
    }

    Map<String, Object> ok(String message, Object data) {
        return reply(200, message, data);
    }

    static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("responseCode", code);
        body.put("responseMessage", message);
        if (data != null) body.put("responseData", data);
        return body;
    }

    /** A JSON object from name/value pairs, in order. */
    static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) m.put((String) namesAndValues[i], namesAndValues[i + 1]);
        return m;
    }
}
