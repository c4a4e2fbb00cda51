// Stand-in for the app's backend (unreachable here): a small HTTP server on 127.0.0.1 holding
// glucose readings and a token. Compiled only for the tests and the start example, not the app.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Answers a request whose "token" header differs from the token with {"code":"401",...}, and
 * otherwise wraps its answer as {"code":"200","data":...}; an unknown path gets HTTP 404.
 * Readings are JSON objects shaped as LatestGluNfc; dataSrc 1 marks a manual reading.
 */
public class BackendStub {
    private static final long THREE_HOURS = 3 * 60 * 60 * 1000L;

    private final HttpServer server;
    private final List<JsonObject> readings = new ArrayList<>();
    private volatile String token;

    private BackendStub(String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port that accepts [token]. */
    public static BackendStub start(String token) {
        try {
            return new BackendStub(token);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's base URL, e.g. http://127.0.0.1:PORT. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Adds a reading, a JSON object shaped as LatestGluNfc; a missing deviceId or userId is sent as null. */
    public synchronized void addReading(String json) {
        JsonObject reading = JsonParser.parseString(json).getAsJsonObject();
        for (String key : new String[] {"deviceId", "userId"}) {
            if (!reading.has(key)) reading.add(key, JsonNull.INSTANCE);
        }
        readings.add(reading);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonObject();
        JsonElement data = null;
        if (token == null || !token.equals(exchange.getRequestHeaders().getFirst("token"))) {
            body.addProperty("code", "401");
            body.addProperty("errorMsg", "token invalid");
        } else {
            data = answer(exchange.getRequestURI().getPath());
            if (data == null) {
                send(exchange, 404, "Not Found");
                return;
            }
            body.addProperty("code", "200");
            body.add("data", data);
        }
        send(exchange, 200, body.toString());
    }

    private synchronized JsonObject answer(String path) {
        JsonObject data = new JsonObject();
        JsonObject manual = newest(true);
        JsonObject sensor = newest(false);
        switch (path) {
            case "/tusglu/app/v2/widget/getLastReportTime":
                JsonObject last = newest(null);
                data.addProperty("lastTime", last == null ? 0 : time(last));
                return data;
            case "/tusglu/app/v2/widget/getLastGluAndCgm":
                JsonArray list = new JsonArray();
                if (sensor != null) {
                    readings.stream()
                            .filter(r -> !isManual(r) && time(r) <= time(sensor) && time(r) >= time(sensor) - THREE_HOURS)
                            .sorted(Comparator.comparingLong(BackendStub::time))
                            .forEach(list::add);
                }
                data.add("gluList", list);
                // fall through: the latest readings as well
            case "/tusglu/app/v2/patient/selectGluDetailByPatientId":
                data.add("latestGluManual", manual);
                data.add("latestGluNfc", sensor);
                return data;
            default:
                return null;
        }
    }

    /** The newest manual (true), sensor (false) or any (null) reading, or null. */
    private JsonObject newest(Boolean manual) {
        return readings.stream()
                .filter(r -> manual == null || isManual(r) == manual)
                .max(Comparator.comparingLong(BackendStub::time))
                .orElse(null);
    }

    private static boolean isManual(JsonObject reading) {
        return reading.has("dataSrc") && reading.get("dataSrc").getAsInt() == 1;
    }

    private static long time(JsonObject reading) {
        return reading.get("createTime").getAsLong();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
