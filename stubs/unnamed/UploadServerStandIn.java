/*
 * Stand-in for the user's server that TripSync uploads finished trips to, which can't be had
 * here. A small working replacement on localhost (the JDK's HttpServer, on a free port): it
 * serves POST /api/drivings as README's "Upload protocol" describes, checks the bearer token,
 * stores each driving under a new id, and answers a conflict with the stored one's id for a trip
 * of the same car whose time overlaps a stored one.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public final class UploadServerStandIn {
    public final String token;
    /** The stored drivings, as sent; a driving's id is its position + 1. */
    public final List<JSONObject> drivings = new ArrayList<>();
    private final HttpServer server;

    /**
     * Starts serving at once; only requests bearing this token are accepted.
     */
    public UploadServerStandIn(String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api/drivings", this::handle);
        server.start();
    }

    /** What setAuth takes as apiOrigin. */
    public String origin() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        String answer;
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            code = 401;
            answer = "{}";
        } else {
            try (InputStream in = exchange.getRequestBody()) {
                JSONObject driving = new JSONObject(new String(in.readAllBytes(), Charsets.UTF_8));
                JSONObject result;
                synchronized (drivings) {
                    result = store(driving);
                }
                code = result.has("conflictId") ? 409 : 201;
                answer = result.toString();
            } catch (JSONException | RuntimeException e) {
                code = 400;
                answer = JSONObject.quote(String.valueOf(e));
            }
        }
        byte[] bytes = answer.getBytes(Charsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A resent trip (same clientTripId) gets its own id back, so a pass cut short and repeated
     * doesn't conflict with itself.
     */
    private JSONObject store(JSONObject driving) throws JSONException {
        for (int i = 0; i < drivings.size(); i++) {
            if (drivings.get(i).getString("clientTripId").equals(driving.getString("clientTripId"))) {
                return new JSONObject().put("drivingId", i + 1);
            }
        }
        long carId = driving.getLong("carId");
        long start = Instant.parse(driving.getString("startAt")).toEpochMilli();
        long end = Instant.parse(driving.getString("endAt")).toEpochMilli();
        for (int i = 0; i < drivings.size(); i++) {
            JSONObject stored = drivings.get(i);
            if (stored.getLong("carId") == carId
                    && Instant.parse(stored.getString("startAt")).toEpochMilli() < end
                    && start < Instant.parse(stored.getString("endAt")).toEpochMilli()) {
                return new JSONObject().put("conflictId", i + 1);
            }
        }
        drivings.add(driving);
        return new JSONObject().put("drivingId", drivings.size());
    }
}
