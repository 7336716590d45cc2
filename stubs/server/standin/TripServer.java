// Stand-in for the app's three servers (trip, app update and pull messages), which can't be had
// here: a small HTTP server on localhost that computes every answer from stubs/trip-data.json.
// Compiled with the tests; the tests and the README's start run it in their own JVM.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TripServer {
    /** The port that the app's server address strings name. */
    public static final int PORT = 18080;
    public static final String DATA = "stubs/trip-data.json";

    static class Post {
        String id, province, city, type, title, content;
    }

    static class Message {
        int msg_id;
        String title, content;
    }

    static class Data {
        List<Post> posts;
        Map<String, String> apps;
        Map<String, List<Message>> messages;
    }

    private static HttpServer server;
    private final Data data;
    private final Map<String, Integer> counts = new HashMap<>();

    TripServer(Data data) {
        this.data = data;
    }

    /** Starts the server once per JVM; later calls, or a port already served, do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Data data;
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        TripServer handler = new TripServer(data);
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/trip", exchange -> reply(exchange, handler.trip(query(exchange))));
        server.createContext("/update", exchange -> reply(exchange, handler.update(query(exchange))));
        server.createContext("/pull", exchange -> reply(exchange, handler.pull(query(exchange))));
        server.createContext("/", exchange -> reply(exchange, "-1"));
        server.start();
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String trip(Map<String, String> q) {
        String mod = String.valueOf(q.get("mod"));
        if (mod.equals("num")) {
            return num(q);
        } else if (mod.equals("search")) {
            return search(q);
        } else if (mod.equals("view")) {
            for (Post post : data.posts) {
                if (post.id.equals(q.get("id"))) {
                    return post.content.replace("\n", "\\n");
                }
            }
        }
        return "-1";
    }

    /** The number of posts under each name, in the order the names first appear. */
    private String num(Map<String, String> q) {
        String type = String.valueOf(q.get("type"));
        Function<Post, String> key;
        Predicate<Post> match;
        if (type.equals("all")) {
            key = p -> p.province;
            match = p -> true;
        } else if (type.equals("hot")) {
            key = p -> p.city;
            match = p -> true;
        } else if (type.equals("province") && q.containsKey("province")) {
            key = p -> p.city;
            match = p -> p.province.equals(q.get("province"));
        } else if (type.equals("city") && q.containsKey("city")) {
            key = p -> p.type;
            match = p -> p.city.equals(q.get("city"))
                    && (!q.containsKey("province") || p.province.equals(q.get("province")));
        } else {
            return "-1";
        }
        Map<String, Integer> counted = new LinkedHashMap<>();
        for (Post post : data.posts) {
            if (match.test(post)) {
                counted.merge(key.apply(post), 1, Integer::sum);
            }
        }
        if (counted.isEmpty()) {
            return "-2";
        }
        JsonObject json = new JsonObject();
        counted.entrySet().stream()
                .sorted((a, b) -> type.equals("hot") ? b.getValue() - a.getValue() : 0)
                .forEach(e -> json.addProperty(e.getKey(), e.getValue()));
        return json.toString();
    }

    private String search(Map<String, String> q) {
        String searchType = String.valueOf(q.get("search_type"));
        Predicate<Post> match;
        if (searchType.equals("q") && q.containsKey("q")) {
            String keyword = q.get("q");
            match = p -> p.title.contains(keyword) || p.content.contains(keyword);
        } else if (searchType.equals("type") && q.containsKey("type") && q.containsKey("city")) {
            match = p -> p.type.equals(q.get("type")) && p.city.equals(q.get("city"))
                    && (!q.containsKey("province") || p.province.equals(q.get("province")));
        } else {
            return "-1";
        }
        int start, rows;
        try {
            start = Integer.parseInt(q.get("start"));
            rows = Integer.parseInt(q.get("rows"));
        } catch (NumberFormatException e) {
            return "-1";
        }
        List<Post> found = data.posts.stream().filter(match).collect(Collectors.toList());
        if (start < 0 || rows <= 0 || start >= found.size()) {
            return "-2";
        }
        JsonArray docs = new JsonArray();
        for (Post post : found.subList(start, Math.min(found.size(), start + rows))) {
            JsonObject doc = new JsonObject();
            doc.addProperty("id", post.id);
            doc.addProperty("province", post.province);
            doc.addProperty("city", post.city);
            doc.addProperty("type", post.type);
            doc.addProperty("title", post.title);
            docs.add(doc);
        }
        JsonObject response = new JsonObject();
        response.addProperty("numFound", found.size());
        response.add("docs", docs);
        JsonObject json = new JsonObject();
        json.add("response", response);
        return json.toString();
    }

    String update(Map<String, String> q) {
        String url = data.apps.get(String.valueOf(q.get("appid")));
        return url != null ? url : "-1";
    }

    synchronized String pull(Map<String, String> q) {
        List<Message> messages = data.messages.getOrDefault(String.valueOf(q.get("app_id")), new ArrayList<>());
        int msgId;
        try {
            msgId = Integer.parseInt(q.get("msg_id"));
        } catch (NumberFormatException e) {
            return "-1";
        }
        String type = String.valueOf(q.get("type"));
        if (type.equals("check_msg")) {
            Message next = null;
            for (Message message : messages) {
                if (message.msg_id > msgId && (next == null || message.msg_id < next.msg_id)) {
                    next = message;
                }
            }
            return next == null ? "0" : new Gson().toJson(next);
        } else if (type.equals("add_num") && q.containsKey("sub_type")
                && messages.stream().anyMatch(m -> m.msg_id == msgId)) {
            return String.valueOf(counts.merge(q.get("app_id") + "/" + msgId + "/" + q.get("sub_type"), 1, Integer::sum));
        }
        return "-1";
    }
}
