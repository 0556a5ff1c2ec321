/*
 * Replacement for the app's server, which cannot be had here: every endpoint of
 * com.fentelor.util.UrlUtil, answered from state kept in memory and seeded from stubs/server/data.json,
 * plus the media it hands out (stubs/server/media, and what is published).
 * Run alone: see the README. Tests start it in-process with Backend.start(0).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Backend {

    static class Post {
        int id, type, width, height, praise, shareCount;
        String user, date, content, text, video, cover, gif;
        List<String> images = new ArrayList<>();
        JsonObject gift;
        Set<String> praisedBy = new LinkedHashSet<>();
    }

    static class Comment {
        int id, postId, type, praise;
        String user, replyUser, replyContent, content, time;
        Set<String> praisedBy = new LinkedHashSet<>();
    }

    static class Share {
        int id, postId, isGet, reads;
        String user, address;
    }

    private final HttpServer http;
    private final String base;
    private final File media;
    private final JsonObject users = new JsonObject();
    private final JsonArray banners;
    private final List<Post> posts = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Share> shares = new ArrayList<>();
    private final Map<String, LinkedHashSet<Integer>> collections = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    public final List<String> feedback = new ArrayList<>();
    private int failStatus;
    private String failBody;

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend on " + backend.base + "  (app: -Dfentelor.base=" + backend.base + ")");
    }

    /**
     * Starts on 127.0.0.1 at port (0: a free one), seeded from stubs/server/data.json.
     */
    public static Backend start(int port) throws IOException {
        return new Backend(port, new File("stubs/server"));
    }

    private Backend(int port, File dir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        media = new File(dir, "media");
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            user.addProperty("adav", base + user.get("adav").getAsString());
            users.add(user.get("id").getAsString(), user);
        }
        banners = data.getAsJsonArray("banners");
        for (JsonElement b : banners) {
            for (String key : new String[]{"image", "url"}) {
                String value = b.getAsJsonObject().get(key).getAsString();
                b.getAsJsonObject().addProperty(key, value.isEmpty() ? "" : base + value);
            }
        }
        for (JsonElement e : data.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            Post post = new Post();
            post.user = p.get("user").getAsString();
            post.date = day(p.get("daysAgo").getAsInt());
            post.type = p.get("type").getAsInt();
            post.praise = p.get("praise").getAsInt();
            post.content = str(p, "content");
            post.text = str(p, "text");
            post.width = p.has("width") ? p.get("width").getAsInt() : 0;
            post.height = p.has("height") ? p.get("height").getAsInt() : 0;
            post.video = url(str(p, "video"));
            post.cover = url(str(p, "cover"));
            post.gif = url(str(p, "gif"));
            if (p.has("images")) {
                for (JsonElement i : p.getAsJsonArray("images")) {
                    post.images.add(url(i.getAsString()));
                }
            }
            post.gift = p.has("gift") ? p.getAsJsonObject("gift") : null;
            add(post);
            if (p.has("comments")) {
                for (JsonElement c : p.getAsJsonArray("comments")) {
                    addComment(post, c.getAsJsonObject().get("user").getAsString(), c.getAsJsonObject().get("content").getAsString(), null);
                }
            }
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public String getBase() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * While body is not null, every API call answers with this status and body: plain text, or JSON
     * as a server error or a refusal would carry.
     */
    public void setFailing(int status, String body) {
        failStatus = status;
        failBody = body;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    private String url(String path) {
        return path == null ? null : base + path;
    }

    private static String day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }

    private void add(Post post) {
        post.id = posts.size() + 1;
        posts.add(post);
    }

    private Comment addComment(Post post, String user, String content, Comment repliedTo) {
        Comment comment = new Comment();
        comment.id = comments.size() + 1;
        comment.postId = post.id;
        comment.user = user;
        comment.content = content;
        comment.type = repliedTo == null ? 1 : 2;
        if (repliedTo != null) {
            comment.replyUser = repliedTo.user;
            comment.replyContent = repliedTo.content;
        }
        comment.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        comments.add(comment);
        return comment;
    }

    // ---- HTTP ----

    private static class Request {
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        String user;
        String cookie;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/media/")) {
                File file = new File(media, path.substring(7));
                send(ex, 200, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0], type(path));
                return;
            }
            if (path.startsWith("/uploads/")) {
                byte[] bytes = uploads.get(path.substring(9));
                send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, type(path));
                return;
            }
            if (failBody != null) {
                send(ex, failStatus, failBody.getBytes(StandardCharsets.UTF_8), failBody.startsWith("{") ? "application/json; charset=utf-8" : "text/plain");
                return;
            }
            Request req = parse(ex);
            JsonObject answer = route(path, req);
            if (req.cookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + req.cookie + "; Path=/");
            }
            send(ex, answer == null ? 404 : 200, answer == null ? "not found".getBytes() : answer.toString().getBytes(StandardCharsets.UTF_8),
                    answer == null ? "text/plain" : "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".html") ? "text/html; charset=utf-8" : "image/jpeg";
    }

    private static void send(HttpExchange ex, int status, byte[] body, String contentType) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";\\s*")) {
                if (c.startsWith("SESSION=")) {
                    req.user = sessions.get(c.substring(8));
                }
            }
        }
        return req;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String query, Map<String, String> params) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Request req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                req.files.put(name, content);
                req.fileNames.put(name, fileName);
            } else {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        return i < 0 ? null : headers.substring(i + key.length() + 3, headers.indexOf('"', i + key.length() + 3));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- API ----

    private static JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "");
        answer.add("data", new Gson().toJsonTree(data));
        return answer;
    }

    private static JsonObject error(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject result(String text) {
        JsonObject data = new JsonObject();
        data.addProperty("result", text);
        return ok(data);
    }

    private static final String LOGIN_FIRST = "请先登录";
    private static final Set<String> NEEDS_LOGIN = new HashSet<>(Arrays.asList("/collection/save", "/collection/list",
            "/Reply/save", "/Reply/list", "/AppHome/share", "/AppHome/ShareList", "/GetGift/save", "/Article/save"));

    private JsonObject route(String path, Request req) throws IOException {
        Map<String, String> p = req.params;
        String device = p.get("device_id");
        switch (path) {
            case "/AppHome/banner":
                return ok(banners);
            case "/AppHome/Headlines":
                return page(postsOf(day(0), null), p, req.user, device);
            case "/AppHome/BeforeHeadlines":
                return page(postsOf(p.get("show_date"), null), p, req.user, device);
            case "/AppHome/through":
                return req.user == null ? error(LOGIN_FIRST) : page(postsOf(null, req.user), p, req.user, device);
            case "/Notice": {
                Post post = post(p.get("id"));
                return post == null ? error("内容不存在") : ok(json(post, req.user, device));
            }
            case "/Article/detail":
                return detail(p, device);
            case "/Praise/save": {
                Post post = post(p.get("id"));
                return post == null ? error("内容不存在") : praise(post.praisedBy, device, post.praise);
            }
            case "/Praise/ReplySave": {
                Comment comment = comment(p.get("id"));
                return comment == null ? error("评论不存在") : praise(comment.praisedBy, device, comment.praise);
            }
            case "/User/save":
                return login(req);
            case "/Opinion/detail":
                if (p.get("content") == null || p.get("content").isEmpty()) {
                    return error("内容不能为空");
                }
                feedback.add(p.get("content"));
                return result("感谢您的反馈");
            case "/AppHome/read":
                return read(p);
        }
        if (!NEEDS_LOGIN.contains(path)) {
            return null;
        }
        if (req.user == null) {
            return error(LOGIN_FIRST);
        }
        switch (path) {
            case "/collection/save":
                return collect(req.user, post(p.get("articleId")));
            case "/collection/list": {
                List<Post> list = new ArrayList<>();
                for (int id : collectionOf(req.user)) {
                    list.add(0, posts.get(id - 1));
                }
                return page(list, p, req.user, device);
            }
            case "/Reply/save":
                return comment(req.user, post(p.get("articleId")), p.get("content"), p.get("commentId"));
            case "/Reply/list":
                return replies(req.user, p, device);
            case "/AppHome/share":
                return share(req.user, post(p.get("id")));
            case "/AppHome/ShareList":
                return shareList(req.user, p, device);
            case "/GetGift/save":
                return claim(req.user, p);
            default:
                return publish(req);
        }
    }

    private static <T> T find(List<T> list, String id) {
        try {
            int i = Integer.parseInt(id);
            return i >= 1 && i <= list.size() ? list.get(i - 1) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Post post(String id) {
        return find(posts, id);
    }

    private Comment comment(String id) {
        return find(comments, id);
    }

    private LinkedHashSet<Integer> collectionOf(String user) {
        LinkedHashSet<Integer> set = collections.get(user);
        if (set == null) {
            set = new LinkedHashSet<>();
            collections.put(user, set);
        }
        return set;
    }

    /**
     * Posts of a day or of a user, newest first.
     */
    private List<Post> postsOf(String date, String user) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts) {
            if ((date == null || date.equals(post.date)) && (user == null || user.equals(post.user))) {
                list.add(0, post);
            }
        }
        return list;
    }

    private static int number(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private <T> List<T> slice(List<T> list, Map<String, String> p, JsonObject data) {
        int limit = number(p, "limit", 10), page = Math.max(1, number(p, "page", 1));
        int from = Math.min(list.size(), (page - 1) * limit), to = Math.min(list.size(), from + limit);
        data.addProperty("hasMore", to < list.size());
        return list.subList(from, to);
    }

    private JsonObject page(List<Post> list, Map<String, String> p, String user, String device) {
        JsonObject data = new JsonObject();
        JsonArray results = new JsonArray();
        for (Post post : slice(list, p, data)) {
            results.add(json(post, user, device));
        }
        data.add("results", results);
        return ok(data);
    }

    private JsonObject json(Post post, String user, String device) {
        JsonObject o = new JsonObject();
        o.addProperty("id", post.id);
        o.addProperty("type", post.type);
        o.add("user", users.get(post.user));
        o.addProperty("content", post.content);
        o.addProperty("text", post.text);
        o.addProperty("num_praise", String.valueOf(post.praise + post.praisedBy.size()));
        o.addProperty("zan", post.praisedBy.contains(device));
        o.addProperty("commentCount", commentsOf(post.id).size());
        o.addProperty("shareCount", post.shareCount);
        o.addProperty("collection", user != null && collectionOf(user).contains(post.id));
        o.addProperty("width", post.width);
        o.addProperty("height", post.height);
        o.addProperty("coverUrl", post.cover);
        o.addProperty("vedioUrl", post.video);
        o.addProperty("gifUrl", post.gif);
        o.addProperty("gifCover", post.gif);
        o.add("imageUrls", new Gson().toJsonTree(post.images));
        o.addProperty("top", false);
        o.addProperty("share_title", post.content != null ? post.content : post.text);
        o.addProperty("des", "逗比头条");
        o.addProperty("share_url", base + "/AppHome/read?id=" + post.id + (user == null ? "" : "&user=" + user));
        o.addProperty("share_img", post.cover != null ? post.cover : !post.images.isEmpty() ? post.images.get(0)
                : post.gif != null ? post.gif : users.get(post.user).getAsJsonObject().get("adav").getAsString());
        o.addProperty("hasGift", post.gift != null);
        if (post.gift != null) {
            o.addProperty("smallGiftPic", url(post.gift.get("small").getAsString()));
            o.addProperty("bigGiftPic", url(post.gift.get("big").getAsString()));
            o.addProperty("getGiftPic", url(post.gift.get("get").getAsString()));
            o.addProperty("isover", post.gift.has("over") ? 1 : 0);
        }
        return o;
    }

    private List<Comment> commentsOf(int postId) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.postId == postId) {
                list.add(0, comment);
            }
        }
        return list;
    }

    private JsonObject detail(Map<String, String> p, String device) {
        Post post = post(p.get("id"));
        if (post == null) {
            return error("内容不存在");
        }
        List<Comment> list = commentsOf(post.id);
        JsonObject data = new JsonObject();
        JsonArray array = new JsonArray();
        for (Comment c : slice(list, p, data)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(c.id));
            o.add("user", users.get(c.user));
            o.add("replyUser", c.replyUser == null ? null : users.get(c.replyUser));
            o.addProperty("publicTime", c.time);
            o.addProperty("content", c.content);
            o.addProperty("type", c.type);
            o.addProperty("zan", c.praisedBy.contains(device));
            o.addProperty("num_praise", String.valueOf(c.praise + c.praisedBy.size()));
            array.add(o);
        }
        data.addProperty("commentCount", list.size());
        data.add("comments", array);
        return ok(data);
    }

    /**
     * A device's first like counts; a later one answers zan false with the count unchanged.
     */
    private static JsonObject praise(Set<String> praisedBy, String device, int base) {
        boolean first = device != null && praisedBy.add(device);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("zan", first);
        data.put("num_praise", String.valueOf(base + praisedBy.size()));
        return ok(data);
    }

    private JsonObject login(Request req) {
        String id = req.params.get("userId");
        if (id == null || id.isEmpty()) {
            return error("登录信息不完整");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("nickName", req.params.get("userName"));
        user.addProperty("adav", req.params.get("userIcon"));
        users.add(id, user);
        req.cookie = UUID.randomUUID().toString();
        sessions.put(req.cookie, id);
        JsonObject data = new JsonObject();
        data.add("user", user);
        return ok(data);
    }

    private JsonObject collect(String user, Post post) {
        if (post == null) {
            return error("内容不存在");
        }
        LinkedHashSet<Integer> set = collectionOf(user);
        boolean collected = !set.remove(post.id);
        if (collected) {
            set.add(post.id);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("collection", collected);
        data.put("result", collected ? "收藏成功" : "已取消收藏");
        return ok(data);
    }

    private JsonObject comment(String user, Post post, String content, String commentId) {
        if (post == null) {
            return error("内容不存在");
        }
        if (content == null || content.isEmpty()) {
            return error("内容不能为空");
        }
        Comment repliedTo = commentId == null ? null : comment(commentId);
        addComment(post, user, content, repliedTo);
        return result(repliedTo == null ? "评论成功" : "回复成功");
    }

    private JsonObject replies(String user, Map<String, String> p, String device) {
        List<Comment> mine = new ArrayList<>();
        for (Comment c : comments) {
            if (c.user.equals(user)) {
                mine.add(0, c);
            }
        }
        JsonObject data = new JsonObject();
        JsonArray array = new JsonArray();
        for (Comment c : slice(mine, p, data)) {
            JsonObject o = new JsonObject();
            o.addProperty("replyType", c.type);
            o.add("user", users.get(c.user));
            o.add("replyUser", c.replyUser == null ? null : users.get(c.replyUser));
            o.addProperty("publicTime", c.time);
            o.addProperty("comment", c.content);
            o.addProperty("replyContent", c.replyContent);
            o.add("mainBean", json(posts.get(c.postId - 1), user, device));
            array.add(o);
        }
        data.add("replys", array);
        return ok(data);
    }

    private Share shareOf(String user, int postId) {
        for (Share share : shares) {
            if (share.user.equals(user) && share.postId == postId) {
                return share;
            }
        }
        return null;
    }

    private JsonObject share(String user, Post post) {
        if (post == null) {
            return error("内容不存在");
        }
        post.shareCount++;
        if (shareOf(user, post.id) == null) {
            Share share = new Share();
            share.id = shares.size() + 1;
            share.user = user;
            share.postId = post.id;
            shares.add(share);
        }
        return result("分享成功");
    }

    /**
     * Opening a post's share_url counts a read for the user who shared it.
     */
    private JsonObject read(Map<String, String> p) {
        Post post = post(p.get("id"));
        Share share = post == null || p.get("user") == null ? null : shareOf(p.get("user"), post.id);
        if (share != null) {
            share.reads++;
        }
        return post == null ? error("内容不存在") : result(post.content != null ? post.content : post.text);
    }

    private int missingReads(Share share) {
        Post post = posts.get(share.postId - 1);
        return Math.max(0, post.gift.get("reads").getAsInt() - share.reads);
    }

    private JsonObject shareList(String user, Map<String, String> p, String device) {
        List<Share> mine = new ArrayList<>();
        for (Share share : shares) {
            if (share.user.equals(user)) {
                mine.add(0, share);
            }
        }
        JsonObject data = new JsonObject();
        JsonArray results = new JsonArray();
        for (Share share : slice(mine, p, data)) {
            Post post = posts.get(share.postId - 1);
            JsonObject o = json(post, user, device);
            if (post.gift != null) {
                o.addProperty("giftId", share.id);
                o.addProperty("is_get", share.isGet);
                o.addProperty("arrivateCount", missingReads(share));
            }
            results.add(o);
        }
        data.add("results", results);
        return ok(data);
    }

    private JsonObject claim(String user, Map<String, String> p) {
        Share share = null;
        for (Share s : shares) {
            if (String.valueOf(s.id).equals(p.get("shareId")) && s.user.equals(user)) {
                share = s;
            }
        }
        Post post = share == null ? null : posts.get(share.postId - 1);
        if (post == null || post.gift == null || !String.valueOf(post.id).equals(p.get("articleId"))) {
            return error("没有可领取的礼物");
        }
        if (post.gift.has("over") || share.isGet == 1 || missingReads(share) > 0) {
            return error(share.isGet == 1 ? "已经领过礼物" : "还不能领取礼物");
        }
        for (String key : new String[]{"name", "phone", "address"}) {
            if (p.get(key) == null || p.get(key).isEmpty()) {
                return error("信息不完整");
            }
        }
        share.isGet = 1;
        share.address = p.get("name") + " " + p.get("phone") + " " + p.get("address");
        return ok("领取成功，礼物将尽快寄出");
    }

    private String store(Request req, String field) {
        String name = (uploads.size() + 1) + "_" + req.fileNames.get(field).replaceAll("[^A-Za-z0-9._]", "");
        uploads.put(name, req.files.get(field));
        return base + "/uploads/" + name;
    }

    private JsonObject publish(Request req) throws IOException {
        Map<String, String> p = req.params;
        Post post = new Post();
        post.user = req.user;
        post.date = day(0);
        post.type = number(p, "type", 0);
        post.content = p.get("content");
        post.text = p.get("text");
        if (post.type == 1 && req.files.containsKey("videoFile")) {
            post.video = store(req, "videoFile");
            // Stands in for the server's frame grab: a published video gets the cover image served here, at its size.
            post.cover = url("/media/cover.png");
            post.width = 320;
            post.height = 180;
        } else if (post.type == 2 && req.files.containsKey("gifFile")) {
            post.gif = store(req, "gifFile");
        } else if (post.type == 3) {
            for (int i = 0; i < number(p, "length", 0); i++) {
                if (req.files.containsKey("url" + i)) {
                    post.images.add(store(req, "url" + i));
                }
            }
            if (post.images.isEmpty()) {
                return error("请选择图片");
            }
        } else if (post.type != 4 || post.text == null || post.text.isEmpty()) {
            return error("发布的内容不完整");
        }
        if (post.type == 2 || post.type == 3) {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
                    req.files.get(post.type == 2 ? "gifFile" : "url0")));
            post.width = image == null ? 0 : image.getWidth();
            post.height = image == null ? 0 : image.getHeight();
        }
        add(post);
        return result("发布成功");
    }
}
