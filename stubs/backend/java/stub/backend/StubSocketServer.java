// Stand-in for the app's raw socket server (app.socket.SocketClient, emergency positions), which
// cannot be had here: TCP on 127.0.0.1. It reads JSON objects one after another (with or without
// newlines between them), keeps each user's last position on the shared Store's User, and answers
// {"requestType":"get","uid":N} with that user's position.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubSocketServer {

    public static final int DEFAULT_PORT = 6888;

    private final Store store;
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();

    private StubSocketServer(Store store, int port) throws IOException {
        this.store = store;
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "stub-socket-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the socket server on 127.0.0.1:port (0 picks a free port), sharing the REST server's store. */
    public static StubSocketServer start(Store store, int port) {
        try {
            return new StubSocketServer(store, port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub socket server on port " + port, e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
            for (Socket client : clients) client.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                Thread reader = new Thread(() -> serve(client), "stub-socket-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            JsonReader reader = new JsonReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            reader.setLenient(true); // one top-level value after another
            OutputStream out = client.getOutputStream();
            while (reader.peek() != JsonToken.END_DOCUMENT) {
                JsonElement request = JsonParser.parseReader(reader);
                if (!request.isJsonObject()) continue;
                Map<String, Object> answer;
                synchronized (store) {
                    answer = handle(request.getAsJsonObject());
                }
                if (answer != null) {
                    out.write((gson.toJson(answer) + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something that is not JSON: drop the connection
        } finally {
            clients.remove(client);
        }
    }

    /** "set" stores the position of the token's user and is not answered; "get" is answered. */
    private Map<String, Object> handle(JsonObject request) {
        String type = request.has("requestType") ? request.get("requestType").getAsString() : "";
        if (type.equals("set")) {
            User user = request.has("accessToken") ? store.userByToken(request.get("accessToken").getAsString()) : null;
            if (user != null && request.has("lat") && request.has("long")) {
                user.latitude = request.get("lat").getAsDouble();
                user.longitude = request.get("long").getAsDouble();
            }
            return null;
        }
        if (type.equals("get") && request.has("uid")) {
            User user = store.userById(request.get("uid").getAsLong());
            if (user == null || user.latitude == null) return Req.reply(204, "No position known for this user", null);
            return Req.reply(200, "Position found", Req.map("iUserId", user.iUserId,
                    "latitude", user.latitude, "longitude", user.longitude));
        }
        return null; // e.g. the {} the client sends after reconnecting
    }
}
