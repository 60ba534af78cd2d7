// Stand-in for the app's backend (www.backend.example and www.ridebackend.example: one server, the
// same .php names on both), which can't be had here. A small HTTP server on loopback; its data is
// held in memory, seeded from seed.txt beside this file, and each endpoint does its work on it.
// The app's URLs stay as written: the JVM's proxy setting (http.proxyHost=127.0.0.1,
// http.proxyPort=its port) sends them here.
// Start by hand from the project folder: java stubs/server/backend/Backend.java [port] [seed file]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    public static final String SEED = "stubs/server/backend/seed.txt";
    static final List<String> DRIVER = Arrays.asList("id", "name", "mobile", "secno", "sectwo", "password", "carType", "isActive");
    static final List<String> TRIP = Arrays.asList("id", "driverid", "status", "pickup", "droppoint", "totalprice", "waitCharge",
            "distance", "date", "piclat", "piclon", "droplat", "droplon", "riderName", "riderNumber", "userName", "twelve",
            "verified", "isRoundTrip");

    private final Map<String, Map<String, String>> drivers = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> trips = new LinkedHashMap<>();
    private HttpServer server;

    public Backend(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> values = Arrays.asList(line.split("\\|", -1));
            boolean isDriver = values.get(0).equals("driver");
            List<String> names = isDriver ? DRIVER : TRIP;
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 0; i < names.size(); i++) {
                record.put(names.get(i), values.get(i + 1));
            }
            (isDriver ? drivers : trips).put(record.get("id"), record);
        }
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Paths.get(args.length > 1 ? args[1] : SEED));
        int port = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on 127.0.0.1:" + port);
    }

    /** Listens on loopback at port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Map<String, String> driver(String id) {
        return new LinkedHashMap<>(drivers.get(id));
    }

    public synchronized Map<String, String> trip(String id) {
        return new LinkedHashMap<>(trips.get(id));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        System.out.println("backend: " + exchange.getRequestMethod() + " " + path + " " + form);
        String reply = answer(path.substring(path.lastIndexOf('/') + 1), form);
        byte[] bytes = (reply != null ? reply : "not found").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply != null && reply.startsWith("[") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(reply != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String answer(String endpoint, Map<String, String> form) {
        String id = form.getOrDefault("id", "");
        Map<String, String> driver = drivers.get(id);
        Map<String, String> trip = trips.get(id);
        switch (endpoint) {
            case "cD.php":
                return driver == null ? "[]" : json(Collections.singletonList(driver), "name", "mobile", "secno", "sectwo", "password", "carType");
            case "showtripdriver.php":
                List<Map<String, String>> own = new ArrayList<>();
                for (Map<String, String> each : trips.values()) {
                    if (each.get("driverid").equals(id)) {
                        own.add(each);
                    }
                }
                return json(own, "id", "status", "pickup", "droppoint", "totalprice", "distance", "date", "piclat", "piclon",
                        "droplat", "droplon", "riderName", "riderNumber", "userName", "twelve", "verified", "isRoundTrip");
            case "setdriver.php":
                return driver == null ? "[]" : stored(driver, "isActive", form.get("isActive"));
            case "updatestatus.php":
                if (trip == null) {
                    return "[]";
                }
                String status = form.get("status");
                if ("acc".equals(status)) {
                    return stored(trip, "status", "Accepted");
                }
                if ("reg".equals(status)) {
                    return stored(trip, "status", "Rejected By Driver");
                }
                return "unknown status " + status;
            case "getBill.php":
                if (trip == null) {
                    return "[]";
                }
                Map<String, String> bill = new LinkedHashMap<>(trip);
                bill.put("name", trip.get("userName"));
                return json(Collections.singletonList(bill), "name", "pickup", "droppoint", "totalprice", "waitCharge");
            case "updateDriverLoc.php":
                if (driver == null) {
                    return "[]";
                }
                stored(driver, "lat", form.get("lat"));
                return stored(driver, "lon", form.get("lon"));
            default:
                return null;
        }
    }

    private static String stored(Map<String, String> record, String field, String value) {
        record.put(field, value);
        return "updated";
    }

    private static String json(List<Map<String, String>> records, String... fields) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> record : records) {
            out.append(out.length() > 1 ? ",{" : "{");
            for (int i = 0; i < fields.length; i++) {
                out.append(i > 0 ? "," : "").append(quote(fields[i])).append(':').append(quote(record.get(fields[i])));
            }
            out.append('}');
        }
        return out.append(']').toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
