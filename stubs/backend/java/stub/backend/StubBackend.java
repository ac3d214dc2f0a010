// Stand-in for the app's own REST server (the base URL of com.network.ApiClient), which cannot be
// had here: HTTP on 127.0.0.1 under /api/, with an in-memory Store. It checks the nonce/timestamp/
// token signature of RequestSigner, maps "authorization: Bearer <token>" to a user and answers an
// unknown token with the header "X-Authenticated: false". main also starts the socket server and
// the S3 + Cognito stand-in.
package stub.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public final class StubBackend {

    public static final int DEFAULT_PORT = 8089;
    static final String APP_KEY = "jallavia-android-app";

    private final Store store = new Store();
    private final Router router = new Router();
    private final Gson gson = new Gson();
    private final HttpServer server;

    private StubBackend(int port) throws IOException {
        AppSettingRoutes.register(router, store);
        AuthenticationRoutes.register(router, store);
        UserRoutes.register(router, store);
        ContentPageRoutes.register(router, store);
        ContactUsRoutes.register(router, store);
        BlockUserRoutes.register(router, store);
        NotificationRoutes.register(router, store);
        GroupRoutes.register(router, store);
        FeedRoutes.register(router, store);
        LikeRoutes.register(router, store);
        CommentRoutes.register(router, store);
        SocialGroupRoutes.register(router, store);
        SocialUserRoutes.register(router, store);
        AdsRoutes.register(router, store);
        VehicleInfoAdsRoutes.register(router, store);
        BusinessDetailRoutes.register(router, store);
        OfferRoutes.register(router, store);
        HomeListRoutes.register(router, store);
        HomeUserRoutes.register(router, store);
        BusinessListingRoutes.register(router, store);
        HomeVehicleTypeRoutes.register(router, store);
        GarageRoutes.register(router, store);
        VehicleInfoRoutes.register(router, store);
        ProfileRoutes.register(router, store);
        FollowUserRoutes.register(router, store);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** Starts the REST server on 127.0.0.1:port (0 picks a free port); base URL http://127.0.0.1:port/api/. */
    public static StubBackend start(int port) {
        try {
            return new StubBackend(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub backend on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public Store store() {
        return store;
    }

    public Outbox outbox() {
        return store.outbox();
    }

    /** Starts the REST server on 8089, the socket server on 6888 and the S3 + Cognito server on 8443, and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        StubBackend backend = start(DEFAULT_PORT);
        StubSocketServer socket = StubSocketServer.start(backend.store(), StubSocketServer.DEFAULT_PORT);
        StubAwsServer aws = StubAwsServer.start(StubAwsServer.DEFAULT_PORT);
        System.out.println("REST API " + backend.baseUrl() + ", socket 127.0.0.1:" + socket.port() + ", S3 + Cognito " + aws.baseUrl());
        Thread.currentThread().join();
    }

    static String sign(String nonce, String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((nonce + ":" + timestamp + ":" + APP_KEY).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String nonce = ex.getRequestHeaders().getFirst("nonce");
            String timestamp = ex.getRequestHeaders().getFirst("timestamp");
            String token = ex.getRequestHeaders().getFirst("token");
            if (nonce == null || timestamp == null || token == null || !token.equals(sign(nonce, timestamp))) {
                send(ex, 401, Req.reply(401, "Invalid request signature", null));
                return;
            }
            String path = ex.getRequestURI().getRawPath().substring("/api/".length());
            String[] segments = path.split("/", -1);
            for (int i = 0; i < segments.length; i++) segments[i] = decode(segments[i].replace("+", "%2B"));
            Map<String, String> pathValues = new HashMap<>();
            Router.Route route = router.match(ex.getRequestMethod(), segments, pathValues);
            if (route == null) {
                send(ex, 404, Req.reply(404, "Unknown endpoint " + ex.getRequestMethod() + " " + path, null));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(body, params);
            String lang = ex.getRequestHeaders().getFirst("lang");
            String authorization = ex.getRequestHeaders().getFirst("authorization");
            String bearer = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
            synchronized (store) {
                User user = store.userByToken(bearer);
                Req r = new Req(params, pathValues, "2".equals(lang) ? 2 : 1, user, user == null ? null : bearer);
                if (route.auth && user == null) {
                    ex.getResponseHeaders().add("X-Authenticated", "false");
                    send(ex, 200, Req.reply(401, r.msg("Your session has expired. Please sign in again.",
                            "Срок действия сеанса истёк. Пожалуйста, войдите снова."), null));
                    return;
                }
                Map<String, Object> answer;
                try {
                    answer = route.handler.handle(r);
                } catch (Req.Fail fail) {
                    answer = Req.reply(fail.code, fail.getMessage(), null);
                }
                send(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, Req.reply(500, "Server error: " + e, null));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(decode(pair), "");
            else into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void send(HttpExchange ex, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
