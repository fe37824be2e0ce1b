/*
 * Stand-in for the festival's back end (www.festival-app.example and www.app-vendor.example): a small
 * HTTP server on 127.0.0.1 that answers the app's requests from one data file, read at each request.
 * Start it alone with: java backend.BackendServer PORT DATA_FILE (see README.md).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

    /** The sections of the festival document that the app's SyncTask reads. */
    static final String[] SECTIONS = {"countries", "festival_editions", "festivals", "bands", "festival_bands",
            "days", "lineup_themes", "stages", "performances", "languages", "stage_events"};

    private static final Pattern FESTIVAL = Pattern.compile("/festivals/(\\d+)\\.json");
    private static final Pattern FESTIVAL_BAND = Pattern.compile("/festival-bands/(\\d+)/(videos|band-biographies)\\.json");
    private static final Pattern STAGE_EVENT = Pattern.compile("/stage-events/(\\d+)\\.json");

    /** Serves the data file on 127.0.0.1; port 0 takes a free port (read it from getAddress()). */
    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                JSONObject reply = answer(exchange, new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
                send(exchange, reply == null ? 404 : 200, reply == null ? "{}" : reply.toString());
            } catch (Exception e) {
                send(exchange, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
            }
        });
        server.start();
        return server;
    }

    private static JSONObject answer(HttpExchange exchange, JSONObject data) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Matcher m;
        if ((m = FESTIVAL.matcher(path)).matches()) {
            if (select(data.getJSONArray("festivals"), "id", Long.parseLong(m.group(1))).length() == 0) return null;
            String since = parameter(exchange.getRequestURI().getRawQuery(), "last_downloaded");
            JSONObject reply = new JSONObject();
            for (String section : SECTIONS) {
                reply.put(section, changedAfter(data.getJSONArray(section), "updated_at", since));
            }
            // The list carries events without their long description, which /stage-events/<id>.json serves.
            JSONArray events = reply.getJSONArray("stage_events");
            for (int i = 0; i < events.length(); i++) {
                events.getJSONObject(i).remove("long_description");
            }
            reply.put("deleted_elements", changedAfter(data.getJSONArray("deleted_elements"), "deleted_at", since));
            reply.put("last_downloaded", Instant.now().toString());
            return reply;
        }
        if ((m = FESTIVAL_BAND.matcher(path)).matches()) {
            String section = m.group(2).equals("videos") ? "videos" : "band_biographies";
            return new JSONObject().put(section, select(data.getJSONArray(section), "festival_band_id", Long.parseLong(m.group(1))));
        }
        if ((m = STAGE_EVENT.matcher(path)).matches()) {
            return new JSONObject().put("stage_events", select(data.getJSONArray("stage_events"), "id", Long.parseLong(m.group(1))));
        }
        return null;
    }

    private static JSONArray select(JSONArray rows, String key, long value) throws Exception {
        JSONArray selected = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optLong(key, -1) == value) selected.put(rows.getJSONObject(i));
        }
        return selected;
    }

    /** Every row without a time given; else the rows whose timeKey is after it. */
    private static JSONArray changedAfter(JSONArray rows, String timeKey, String since) throws Exception {
        JSONArray selected = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (since == null || Instant.parse(row.getString(timeKey)).isAfter(Instant.parse(since))) selected.put(row);
        }
        return selected;
    }

    private static String parameter(String query, String name) throws Exception {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], "UTF-8");
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/backend/festival.json"));
        System.out.println("Back-end stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
