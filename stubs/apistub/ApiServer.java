/*
 * Stand-in for the app's API server, which can't be had here: a small in-process HTTP server
 * (com.sun.net.httpserver) that the start and the tests run. Its state is loaded from data.json
 * beside this file and changes with the requests: users by phone, a random 6-digit code per phone
 * (printed as the SMS would be, and kept in `codes`), tokens, each account's devices up to
 * `device_limit`, and subscriptions with a paused flag. Every answer is computed from the request
 * and that state. Paths are served under /v2; the token comes as the query access_token.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    public static final String DATA = "stubs/apistub/data.json";

    /** The whole state: data.json as loaded, changed by the requests. */
    public static JSONObject data;
    /** The last code sent to each phone. */
    public static final Map<String, String> codes = new HashMap<>();
    /** Which phone each token signs in. */
    public static final Map<String, String> tokens = new HashMap<>();

    private static HttpServer server;
    private static final SecureRandom random = new SecureRandom();

    /**
     * Starts the server on the port (0: any free one), or, when it runs already, only loads the
     * state anew. Returns the port it listens on.
     */
    public static synchronized int start(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        codes.clear();
        tokens.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext("/v2/", ApiServer::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        synchronized (ApiServer.class) {
            try {
                Object answer = answer(exchange);
                if (answer instanceof Integer) {
                    status = (Integer) answer;
                    body = new JSONObject().put("error", status == 401 ? "Unauthorized." : "Not found.").toString();
                } else if (answer instanceof Failure) {
                    status = ((Failure) answer).status;
                    body = new JSONObject().put("error", ((Failure) answer).message).toString();
                } else {
                    body = answer.toString();
                }
            } catch (JSONException | RuntimeException e) {
                status = 400;
                body = "{\"error\":\"Bad request.\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class Failure {
        final int status;
        final String message;

        Failure(int status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    private static Object answer(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/v2".length());
        JSONObject request = new JSONObject(read(exchange.getRequestBody()));
        JSONObject user = users().optJSONObject(tokens.getOrDefault(query(exchange, "access_token"), ""));

        if (path.equals("/network")) {
            JSONObject provider = data.getJSONObject("provider");
            return new JSONObject()
                    .put("remote", exchange.getRemoteAddress().getAddress().getHostAddress())
                    .put("country", data.getString("country"))
                    .put("static_url", data.getString("static_url"))
                    .put("provider", new JSONObject().put("id", provider.getInt("id")).put("proxy", provider.getString("proxy")))
                    .put("agreement", data.getString("agreement"))
                    .put("terms", data.getString("terms"))
                    .put("privacy", data.getString("privacy"));
        }
        if (path.equals("/auth/phone")) {
            String phone = request.getString("phone");
            if (!users().has(phone)) {
                return new Failure(400, "Invalid phone.");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS to +" + phone + ": code " + code);
            return new JSONObject();
        }
        if (path.equals("/users") && method.equals("POST")) {
            String phone = request.getString("phone");
            if (users().has(phone)) {
                return new Failure(400, "User exists.");
            }
            JSONObject created = new JSONObject()
                    .put("username", request.getString("username"))
                    .put("phone", phone)
                    .put("parent_control_pin", "")
                    .put("is_parent", false)
                    .put("request_adult", false)
                    .put("devices", new JSONArray())
                    .put("subscriptions", new JSONArray());
            users().put(phone, created);
            return self(created);
        }
        if (path.equals("/auth/code")) {
            String phone = request.getString("phone");
            if (!request.getString("code").equals(codes.get(phone))) {
                return new Failure(400, "Invalid code.");
            }
            codes.remove(phone);
            return new JSONObject().put("access_token", token(phone));
        }
        if (path.equals("/devices") && method.equals("POST")) {
            String deviceId = request.getString("device_id");
            if (!request.getBoolean("register")) {
                for (Iterator<String> phones = users().keys(); phones.hasNext(); ) {
                    String phone = phones.next();
                    if (find(users().getJSONObject(phone).getJSONArray("devices"), "id", deviceId) >= 0) {
                        return new JSONObject().put("access_token", token(phone));
                    }
                }
                return new Failure(404, "Unknown device.");
            }
            if (user == null) {
                return 401;
            }
            JSONArray devices = user.getJSONArray("devices");
            if (find(devices, "id", deviceId) < 0) {
                if (devices.length() >= data.getInt("device_limit")) {
                    return new Failure(403, "Too many devices.");
                }
                devices.put(new JSONObject().put("id", deviceId).put("name", "Android " + deviceId.substring(0, Math.min(8, deviceId.length()))));
            }
            return new JSONObject().put("access_token", query(exchange, "access_token"));
        }
        if (path.equals("/channels")) {
            return data.getJSONArray("channels");
        }
        if (path.matches("/channels/\\d+/packets")) {
            int channel = Integer.parseInt(path.split("/")[2]);
            JSONArray packets = new JSONArray();
            JSONArray all = data.getJSONArray("packets");
            for (int i = 0; i < all.length(); i++) {
                if (find(all.getJSONObject(i).getJSONArray("channels"), null, channel) >= 0) {
                    packets.put(new JSONObject().put("id", all.getJSONObject(i).getInt("id")).put("name", all.getJSONObject(i).getString("name")));
                }
            }
            return packets;
        }
        if (path.equals("/filters")) {
            return data.getJSONObject("filters");
        }
        if (path.equals("/filters/main")) {
            return data.getJSONArray("main");
        }
        if (user == null) {
            return path.startsWith("/devices") || path.startsWith("/users/self") ? 401 : 404;
        }
        if (path.equals("/devices")) {
            return new JSONObject().put("devices", user.getJSONArray("devices"));
        }
        if (path.startsWith("/devices/") && method.equals("DELETE")) {
            JSONArray devices = user.getJSONArray("devices");
            int index = find(devices, "id", path.substring("/devices/".length()));
            if (index < 0) {
                return 404;
            }
            devices.remove(index);
            return new JSONObject();
        }
        if (path.equals("/users/self")) {
            return self(user);
        }
        if (path.equals("/users/self/subscriptions")) {
            JSONArray subscriptions = new JSONArray();
            JSONArray own = user.getJSONArray("subscriptions");
            for (int i = 0; i < own.length(); i++) {
                JSONObject packet = byId(data.getJSONArray("packets"), own.getJSONObject(i).getInt("packet"));
                subscriptions.put(new JSONObject().put("id", packet.getInt("id")).put("name", packet.getString("name"))
                        .put("is_paused", own.getJSONObject(i).getBoolean("is_paused")));
            }
            return subscriptions;
        }
        if (path.equals("/users/self/channels")) {
            // A channel is available when any unpaused subscription holds it.
            Map<Integer, Boolean> available = new HashMap<>();
            JSONArray own = user.getJSONArray("subscriptions");
            for (int i = 0; i < own.length(); i++) {
                JSONArray channels = byId(data.getJSONArray("packets"), own.getJSONObject(i).getInt("packet")).getJSONArray("channels");
                for (int k = 0; k < channels.length(); k++) {
                    available.merge(channels.getInt(k), !own.getJSONObject(i).getBoolean("is_paused"), Boolean::logicalOr);
                }
            }
            JSONArray channels = new JSONArray();
            for (Map.Entry<Integer, Boolean> entry : available.entrySet()) {
                channels.put(new JSONObject(byId(data.getJSONArray("channels"), entry.getKey()).toString()).put("isAvailable", entry.getValue()));
            }
            return channels;
        }
        if (path.equals("/users/self/recommended/channels")) {
            JSONArray channels = new JSONArray();
            JSONArray ids = data.getJSONObject("recommended").getJSONArray("channels");
            for (int i = 0; i < ids.length(); i++) {
                channels.put(byId(data.getJSONArray("channels"), ids.getInt(i)));
            }
            return channels;
        }
        if (path.equals("/users/self/recommended/programs") || path.equals("/users/self/recommended/videos")) {
            return data.getJSONObject("recommended").getJSONArray(path.substring("/users/self/recommended/".length()));
        }
        return 404;
    }

    private static JSONObject users() throws JSONException {
        return data.getJSONObject("users");
    }

    private static JSONObject self(JSONObject user) throws JSONException {
        return new JSONObject()
                .put("username", user.getString("username"))
                .put("phone", user.getString("phone"))
                .put("parent_control_pin", user.getString("parent_control_pin"))
                .put("is_parent", user.getBoolean("is_parent"))
                .put("request_adult", user.getBoolean("request_adult"))
                .put("providerName", data.getJSONObject("provider").getString("name"));
    }

    private static String token(String phone) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        return token;
    }

    /** Index of the element whose key (or, with no key, which itself) equals value, or -1. */
    private static int find(JSONArray array, String key, Object value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            Object element = key == null ? array.get(i) : array.getJSONObject(i).get(key);
            if (String.valueOf(element).equals(String.valueOf(value))) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject byId(JSONArray array, int id) throws JSONException {
        return array.getJSONObject(find(array, "id", id));
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8");
        return text.isEmpty() ? "{}" : text;
    }
}
