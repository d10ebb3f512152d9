/*
 * Stand-in for the forum server that the app talks to, which can't be had here: a small HTTP
 * server on this machine (JDK only) that answers api/config, api/login, api/logout and
 * api/statistics with JSON {success, data, message}, worked out from a data file of the forum's
 * settings, members, threads and posts (see forum.properties beside it).
 * Run: java stubs/forum/ForumServer.java PORT [DATA_FILE]
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    private static final String[] SETTINGS = {"registrationEnabled", "guestMemberListEnabled", "guestSearchEnabled",
            "memberListDisabled", "messageEnabled", "conversationEnabled"};

    private final Properties data = new Properties();
    /** Signed-in sessions: token to member id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ForumServer(final int port, final String dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(final String[] args) throws IOException {
        new ForumServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/forum/forum.properties");
        System.out.println("Forum stand-in on http://localhost:" + args[0] + "/");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final Map<String, String> form = new HashMap<>();
        for (final String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            final String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        final String reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/api/config":
                final Map<String, Object> config = new LinkedHashMap<>();
                for (final String setting : SETTINGS) {
                    if (data.containsKey(setting)) {
                        config.put(setting, data.getProperty(setting));
                    }
                }
                reply = ok(config);
                break;
            case "/api/login":
                reply = login(form.get("username"), form.get("password"));
                break;
            case "/api/logout":
                reply = sessions.remove(form.getOrDefault("token", "")) != null ? ok(new HashMap<>()) : fail("Not signed in.");
                break;
            case "/api/statistics":
                reply = ok(statistics());
                break;
            default:
                reply = fail("Unknown request.");
        }
        final byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Members are member.ID=NAME,PASSWORD,AVATAR_URL. */
    private String login(final String name, final String password) {
        for (final String key : data.stringPropertyNames()) {
            final String[] member = data.getProperty(key).split(",", 3);
            if (key.startsWith("member.") && member[0].equals(name)) {
                if (!member[1].equals(password)) {
                    return fail("Wrong password for " + name + ".");
                }
                final String token = UUID.randomUUID().toString();
                final String id = key.substring("member.".length());
                sessions.put(token, id);
                final Map<String, Object> user = new LinkedHashMap<>();
                user.put("userId", Long.parseLong(id));
                user.put("userName", name);
                user.put("avatarUrl", member.length > 2 ? member[2] : "");
                user.put("token", token);
                return ok(user);
            }
        }
        return fail("No member is called " + name + ".");
    }

    /**
     * Threads, posts and members are counted; members who posted are active, and signed-in
     * members are online. Guests online are not known here, so that figure is left out.
     */
    private Map<String, Object> statistics() {
        long threads = 0;
        long posts = 0;
        long members = 0;
        final Set<String> posters = new HashSet<>();
        for (final String key : data.stringPropertyNames()) {
            if (key.startsWith("thread.")) {
                threads++;
            } else if (key.startsWith("member.")) {
                members++;
            } else if (key.startsWith("post.")) {
                // post.ID=THREAD_ID,MEMBER_ID,TEXT
                posts++;
                posters.add(data.getProperty(key).split(",", 3)[1]);
            }
        }
        final Map<String, Object> statistics = new LinkedHashMap<>();
        statistics.put("totalThreads", threads);
        statistics.put("totalPosts", posts);
        statistics.put("totalMembers", members);
        statistics.put("activeMembers", (long) posters.size());
        statistics.put("totalOnline", (long) new HashSet<>(sessions.values()).size());
        return statistics;
    }

    private static String ok(final Map<String, Object> data) {
        return "{\"success\":true,\"data\":" + json(data) + "}";
    }

    private static String fail(final String message) {
        return "{\"success\":false,\"message\":" + quote(message) + "}";
    }

    private static String json(final Map<String, Object> map) {
        final StringBuilder out = new StringBuilder("{");
        for (final Map.Entry<String, Object> entry : map.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':');
            out.append(entry.getValue() instanceof String ? quote((String) entry.getValue()) : String.valueOf(entry.getValue()));
        }
        return out.append('}').toString();
    }

    private static String quote(final String text) {
        final StringBuilder out = new StringBuilder("\"");
        for (final char c : text.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
