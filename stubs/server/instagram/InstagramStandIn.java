package instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Instagram's servers, which can't be reached here: a small HTTP server on loopback
 * (port chosen at start) answering the calls that InstaProcessdvk makes, from a data file of users,
 * story items and posts (data.txt), and serving the media files of the media folder beside it.
 * Passwords are checked, sessions handed out as cookies, and every call but the login and the media
 * is refused without a valid session.
 */
public class InstagramStandIn {
    private static final Pattern REEL = Pattern.compile("/api/v1/feed/user/(\\w+)/reel_media/");
    private static final Pattern POST = Pattern.compile("/p/([\\w-]+)/");
    private final HttpServer server;
    private final File media;
    /** user name -> password, id, picture, ids followed */
    private final Map<String, String[]> users = new LinkedHashMap<>();
    /** user id -> items: photo image, or video thumbnail video */
    private final Map<String, List<String[]>> stories = new HashMap<>();
    /** link code -> photo image, or video thumbnail video */
    private final Map<String, String[]> posts = new HashMap<>();
    /** session id -> user id */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public InstagramStandIn(File data) throws IOException {
        media = new File(data.getParentFile(), "media");
        for (String line : Files.readAllLines(data.toPath())) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 3)
                continue;
            String[] rest = Arrays.copyOfRange(f, 2, f.length);
            if (f[0].equals("user"))
                users.put(f[1], rest);
            else if (f[0].equals("story"))
                stories.computeIfAbsent(f[1], k -> new ArrayList<>()).add(rest);
            else if (f[0].equals("post"))
                posts.put(f[1], rest);
        }
        // Plain HTTP on a loopback port chosen by the system, where Instagram answers over HTTPS
        // on its own hosts.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> cookies = pairs(ex.getRequestHeaders().getFirst("Cookie"), ";");
        Matcher reel = REEL.matcher(path), post = POST.matcher(path);
        String userId = sessions.get(String.valueOf(cookies.get("sessionid")));
        if (path.startsWith("/media/")) {
            // Every media URL is served by this one server from its last path segment, unlike
            // Instagram, whose media comes from separate content hosts.
            File file = new File(media, path.substring(path.lastIndexOf('/') + 1));
            send(ex, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        } else if (path.equals("/accounts/login/")) {
            ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + UUID.randomUUID() + "; Path=/");
            json(ex, 200, "{\"status\":\"ok\"}");
        } else if (path.equals("/accounts/login/ajax/")) {
            login(ex, cookies);
        } else if (userId == null || !userId.equals(cookies.get("ds_user_id"))) {
            json(ex, 403, "{\"message\":\"login_required\",\"status\":\"fail\"}");
        } else if (path.equals("/web/search/topsearch/")) {
            String query = pairs(ex.getRequestURI().getRawQuery(), "&").get("query").toLowerCase();
            List<String> found = new ArrayList<>();
            for (String name : users.keySet())
                if (name.contains(query))
                    found.add("{\"user\":" + user(name) + "}");
            json(ex, 200, "{\"users\":[" + String.join(",", found) + "],\"status\":\"ok\"}");
        } else if (path.equals("/api/v1/feed/reels_tray/")) {
            List<String> tray = new ArrayList<>();
            String[] me = users.get(nameOf(userId));
            for (String followed : Arrays.copyOfRange(me, 3, me.length))
                if (stories.containsKey(followed))
                    tray.add("{\"id\":" + followed + ",\"user\":" + user(nameOf(followed)) + "}");
            json(ex, 200, "{\"tray\":[" + String.join(",", tray) + "],\"status\":\"ok\"}");
        } else if (reel.matches()) {
            List<String> items = new ArrayList<>();
            List<String[]> own = stories.getOrDefault(reel.group(1), new ArrayList<>());
            for (int i = 0; i < own.size(); i++)
                items.add(item(own.get(i), reel.group(1) + "-" + i));
            json(ex, 200, "{\"items\":[" + String.join(",", items) + "],\"status\":\"ok\"}");
        } else if (post.matches() && posts.containsKey(post.group(1))) {
            String[] item = posts.get(post.group(1));
            String prefix = url() + "/media/" + post.group(1) + "/";
            json(ex, 200, "{\"graphql\":{\"shortcode_media\":{\"shortcode\":\"" + post.group(1) + "\",\"is_video\":"
                    + item[0].equals("video") + ",\"display_url\":\"" + prefix + item[1] + "\""
                    + (item.length > 2 ? ",\"video_url\":\"" + prefix + item[2] + "\"" : "") + "}},\"status\":\"ok\"}");
        } else {
            json(ex, 404, "{\"message\":\"not found\",\"status\":\"fail\"}");
        }
    }

    /**
     * Checks the csrf token and the password; on success hands out a new session as cookies.
     */
    private void login(HttpExchange ex, Map<String, String> cookies) throws IOException {
        String token = cookies.get("csrftoken");
        if (token == null || !token.equals(ex.getRequestHeaders().getFirst("X-CSRFToken"))) {
            json(ex, 403, "{\"message\":\"CSRF token missing or incorrect\",\"status\":\"fail\"}");
            return;
        }
        Map<String, String> form = pairs(new String(readAll(ex), "UTF-8"), "&");
        String[] user = users.get(form.get("username"));
        if (user == null || !user[0].equals(form.get("password"))) {
            json(ex, 200, "{\"authenticated\":false,\"user\":" + (user != null) + ",\"status\":\"ok\"}");
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user[1]);
        for (String cookie : new String[]{"sessionid=" + session, "ds_user_id=" + user[1], "csrftoken=" + UUID.randomUUID()})
            ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/; HttpOnly");
        json(ex, 200, "{\"authenticated\":true,\"user\":true,\"userId\":\"" + user[1] + "\",\"status\":\"ok\"}");
    }

    private String nameOf(String id) {
        for (Map.Entry<String, String[]> user : users.entrySet())
            if (user.getValue()[1].equals(id))
                return user.getKey();
        return null;
    }

    private String user(String name) {
        String[] user = users.get(name);
        return "{\"pk\":\"" + user[1] + "\",\"username\":\"" + name + "\",\"profile_pic_url\":\""
                + url() + "/media/u" + user[1] + "/" + user[2] + "\"}";
    }

    /**
     * One story item; each item's media lies under its own path, so that its URLs are its own.
     */
    private String item(String[] item, String key) {
        String prefix = url() + "/media/" + key + "/";
        String image = "\"image_versions2\":{\"candidates\":[{\"url\":\"" + prefix + item[1] + "\"}]}";
        if (item[0].equals("photo"))
            return "{\"media_type\":1," + image + "}";
        return "{\"media_type\":2," + image + ",\"video_versions\":[{\"url\":\"" + prefix + item[2] + "\"}]}";
    }

    private static Map<String, String> pairs(String text, String separator) throws IOException {
        Map<String, String> pairs = new HashMap<>();
        if (text != null)
            for (String pair : text.split(separator)) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2)
                    pairs.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        return pairs;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buffer)) > 0; )
            body.write(buffer, 0, n);
        return body.toByteArray();
    }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, code, body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
