/*
 * Stand-in for the game's ranking server, which can't be reached here: a small HTTP server on this
 * machine's loopback and a free port, built on the JDK's own, keeping the entries of each level in
 * memory. A GET with ?level=N answers that level's entries, fastest first, as a JSON array of
 * name, residence, registration_date and clear_time; a POST of one entry's JSON, with its level,
 * stores it and answers its rank as a bare integer: the row where the GET list then shows it. A
 * request it can't read gets the status 400.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
    private final HttpServer http;
    private final Map<Integer, List<JSONObject>> levels = new HashMap<>();

    public RankingServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::answer);
        http.start();
    }

    public String url() {
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/Puzzle_15/puzzle_15";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                body = String.valueOf(register(new JSONObject(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
            } else {
                String query = exchange.getRequestURI().getQuery();
                if (query == null || !query.startsWith("level=")) throw new NumberFormatException(query);
                body = new JSONArray(entries(Integer.parseInt(query.substring(6)))).toString();
            }
        } catch (JSONException | NumberFormatException e) {
            status = 400;
            body = "Bad Request";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Stores the entry after those of the same or a shorter time, and gives its row from 1. */
    private int register(JSONObject entry) throws JSONException {
        JSONObject row = new JSONObject()
                .put("name", entry.getString("name"))
                .put("residence", entry.getString("residence"))
                .put("registration_date", entry.getString("registration_date"))
                .put("clear_time", entry.getLong("clear_time"));
        List<JSONObject> rows = entries(entry.getInt("level"));
        int rank = 0;
        while (rank < rows.size() && rows.get(rank).getLong("clear_time") <= row.getLong("clear_time")) {
            rank++;
        }
        rows.add(rank, row);
        return rank + 1;
    }

    private List<JSONObject> entries(int level) {
        return levels.computeIfAbsent(level, key -> new ArrayList<>());
    }
}
