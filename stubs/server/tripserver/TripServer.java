/*
 * Stands in for the WatTrack trip server, which cannot be had here. It signs users in from
 * stubs/users.json, keeps the records that the app uploads (as JSON or as form fields) for users
 * whose token it issued, and tells callers their address. It listens on 127.0.0.1 only.
 */
package tripserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TripServer {
    private final Gson gson = new Gson();
    private final JsonArray users;
    /** token -> user id */
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** The records kept, each as its fields. */
    public final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public TripServer(String usersFile) throws IOException {
        users = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(usersFile)), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** Starts on the port given (0: any free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/login", this::login);
        server.createContext("/api/tripmanager", this::jsonUpload);
        server.createContext("/api/TripManager", this::formUpload);
        server.createContext("/api/getip", ex -> answer(ex, gson.toJson(ex.getRemoteAddress().getAddress().getHostAddress())));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange ex) throws IOException {
        JsonObject request = JsonParser.parseString(body(ex)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("HasErrors", true);
        reply.addProperty("Message", "Username or password is not valid.");
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("Username").getAsString().equals(text(request, "Username"))
                    && user.get("Password").getAsString().equals(text(request, "Password"))) {
                reply = user.deepCopy();
                reply.remove("Username");
                reply.remove("Password");
                String token = UUID.randomUUID().toString();
                tokens.put(token, user.get("Id").getAsInt());
                reply.addProperty("Token", token);
                reply.addProperty("HasErrors", false);
            }
        }
        answer(ex, reply.toString());
    }

    private void jsonUpload(HttpExchange ex) throws IOException {
        Map<String, String> record = new HashMap<>();
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body(ex)).getAsJsonObject().entrySet()) {
            record.put(field.getKey(), field.getValue().getAsString());
        }
        answer(ex, keep(record));
    }

    private void formUpload(HttpExchange ex) throws IOException {
        Map<String, String> record = new HashMap<>();
        for (String pair : body(ex).split("&")) {
            String[] parts = pair.split("=", 2);
            record.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        answer(ex, keep(record));
    }

    /** Keeps the record when its token was issued to its uid: answers its MID, else -20. */
    private String keep(Map<String, String> record) {
        Integer uid = record.get("TK") == null ? null : tokens.get(record.get("TK"));
        if (uid == null || !String.valueOf(uid).equals(record.get("uid"))) {
            return "-20";
        }
        records.add(record);
        return record.get("MID");
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void answer(HttpExchange ex, String reply) throws IOException {
        System.out.println("trip server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        TripServer tripServer = new TripServer("stubs/users.json");
        System.out.println("trip server at " + tripServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
