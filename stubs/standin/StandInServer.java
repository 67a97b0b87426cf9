// Stand-in for the two servers the app talks to and that can't be had here: the VPN provider's API
// (POST {base}/welcome81a.php, the server pool) and the geolocation API (GET /json/). It listens on
// 127.0.0.1 only and answers from its own data: pool.json and locations.json beside this file.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {

    /** The keyword the provider API expects in "vpnkeyword". */
    public static final String KEYWORD = "API_SECRET_PLACEHOLDER";
    private static final String[] FIELDS = {"vpnusername", "vpnkeyword", "vpnlang", "vpnos", "di"};

    private final HttpServer server;
    private final String keyword;
    private final JsonArray pool;
    private final JsonObject locations;
    private final AtomicInteger poolRequests = new AtomicInteger();

    /**
     * Starts on 127.0.0.1:port (0 picks a free port) with the given keyword and data.
     */
    public StandInServer(int port, String keyword, JsonArray pool, JsonObject locations) throws IOException {
        this.keyword = keyword;
        this.pool = pool;
        this.locations = locations;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/welcome81a.php")) {
                    servePool(exchange);
                } else if ("GET".equals(exchange.getRequestMethod()) && "/json/".equals(path)) {
                    serveLocation(exchange);
                } else {
                    send(exchange, 404, "{}");
                }
            }
        });
        server.start();
    }

    /**
     * Starts with the keyword the app sends and the data files beside this class.
     */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, KEYWORD, read("pool.json", JsonArray.class), read("locations.json", JsonObject.class));
    }

    public static <T> T read(String name, Class<T> type) {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** How many pool requests arrived, answered or refused. */
    public int getPoolRequests() {
        return poolRequests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void servePool(HttpExchange exchange) throws IOException {
        poolRequests.incrementAndGet();
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        for (String field : FIELDS) {
            if (!form.containsKey(field)) {
                send(exchange, 400, "{\"error\":\"missing " + field + "\"}");
                return;
            }
        }
        if (!keyword.equals(form.get("vpnkeyword"))) {
            send(exchange, 403, "{\"error\":\"wrong keyword\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("level", 0);
        answer.add("vpn_pool", pool);
        send(exchange, 200, answer.toString());
    }

    private void serveLocation(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        JsonObject answer = new JsonObject();
        JsonObject place = locations.getAsJsonObject(address);
        if (place == null) {
            answer.addProperty("status", "fail");
            answer.addProperty("message", "unknown address");
        } else {
            answer.addProperty("status", "success");
            answer.addProperty("country", place.get("country").getAsString());
            answer.addProperty("city", place.get("city").getAsString());
        }
        answer.addProperty("query", address);
        send(exchange, 200, answer.toString());
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
