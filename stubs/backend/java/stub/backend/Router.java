// Part of the stand-in for the app's REST server, which cannot be had here: the table of routes.
// Each *Routes class registers the endpoints of one Retrofit interface of com.network.api.
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Router {

    static final boolean OPEN = false;  // no session needed
    static final boolean AUTH = true;   // needs "authorization: Bearer <token>" of a session

    interface Handler {
        Map<String, Object> handle(Req r);
    }

    static final class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;

        Route(String method, String[] parts, boolean auth, Handler handler) {
            this.method = method;
            this.parts = parts;
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void get(String path, boolean auth, Handler handler) {
        routes.add(new Route("GET", path.split("/", -1), auth, handler));
    }

    void post(String path, boolean auth, Handler handler) {
        routes.add(new Route("POST", path.split("/", -1), auth, handler));
    }

    void put(String path, boolean auth, Handler handler) {
        routes.add(new Route("PUT", path.split("/", -1), auth, handler));
    }

    void delete(String path, boolean auth, Handler handler) {
        routes.add(new Route("DELETE", path.split("/", -1), auth, handler));
    }

    /** The route for a method and path segments, filling pathValues; a literal segment beats a {placeholder}. */
    Route match(String method, String[] segments, Map<String, String> pathValues) {
        Route best = null;
        int bestPlaceholders = Integer.MAX_VALUE;
        for (Route route : routes) {
            if (!route.method.equals(method) || route.parts.length != segments.length) continue;
            int placeholders = 0;
            boolean same = true;
            for (int i = 0; i < segments.length && same; i++) {
                if (route.parts[i].startsWith("{")) placeholders++;
                else same = route.parts[i].equals(segments[i]);
            }
            if (same && placeholders < bestPlaceholders) {
                best = route;
                bestPlaceholders = placeholders;
            }
        }
        if (best != null) {
            for (int i = 0; i < segments.length; i++) {
                String part = best.parts[i];
                if (part.startsWith("{")) pathValues.put(part.substring(1, part.length() - 1), segments[i]);
            }
        }
        return best;
    }
}
