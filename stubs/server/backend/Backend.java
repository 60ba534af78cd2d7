// Stand-in for the app's backend (www.backend.example and www.ridebackend.example: one server, the
// same .php names on both), which can't be had here. A small HTTPS server on loopback; its data is
// held in memory, seeded from seed.txt beside this file, and each endpoint does its work on it.
// The app's URLs stay as written: the JVM's proxy setting (https.proxyHost=127.0.0.1,
// https.proxyPort=its port) sends them here, and each CONNECT is joined to the HTTPS server. Its
// self-signed certificate for both names is in backend.p12 beside this file, made for this
// stand-in alone; the app's host trusts it (see the tests' Host).
// Start by hand from the project folder: java stubs/server/backend/Backend.java [port] [seed file]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    public static final String SEED = "stubs/server/backend/seed.txt";
    public static final String KEYS = "stubs/server/backend/backend.p12";
    public static final char[] KEYS_PASSWORD = "stand-in-only".toCharArray();
    static final List<String> DRIVER = Arrays.asList("id", "name", "mobile", "secno", "sectwo", "password", "carType", "isActive");
    static final List<String> TRIP = Arrays.asList("id", "driverid", "status", "pickup", "droppoint", "totalprice", "waitCharge",
            "distance", "date", "piclat", "piclon", "droplat", "droplon", "riderName", "riderNumber", "userName", "twelve",
            "verified", "isRoundTrip");

    private final Map<String, Map<String, String>> drivers = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> trips = new LinkedHashMap<>();
    private HttpsServer server;
    private ServerSocket proxy;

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

    /** The key store holding the stand-in's key and certificate. */
    public static KeyStore keys() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYS))) {
            keys.load(in, KEYS_PASSWORD);
        }
        return keys;
    }

    /** Takes proxy requests on loopback at port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        SSLContext tls;
        try {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys(), KEYS_PASSWORD);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(this::acceptConnects, "backend proxy");
        accepting.setDaemon(true);
        accepting.start();
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
            // already closed
        }
        server.stop(0);
    }

    /** Reads each client's CONNECT head, answers it, then passes bytes both ways to the HTTPS server. */
    private void acceptConnects() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                for (int ends = 0, c; ends < 4 && (c = in.read()) != -1; ) {
                    ends = (c == '\r' || c == '\n') ? ends + 1 : 0;
                }
                Socket inner = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pipe(in, inner);
                pipe(inner.getInputStream(), client);
            } catch (IOException e) {
                if (!proxy.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void pipe(InputStream from, Socket to) {
        Thread copying = new Thread(() -> {
            try (Socket closing = to) {
                from.transferTo(to.getOutputStream());
            } catch (IOException ignored) {
                // the other side closed
            }
        }, "backend pipe");
        copying.setDaemon(true);
        copying.start();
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
