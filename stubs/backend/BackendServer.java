// Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 over
// backend-data.json beside it. It answers the paths of YxtService and DataService in the {code, obj}
// envelope, computing each answer from the request and the data. Times in the data are minutes from
// the server's start. Run alone: java backend.BackendServer [port]
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final long MINUTE = 60_000L, DAY = 1440 * MINUTE;
    private final HttpServer server;
    private final JsonObject data;
    private final long start = System.currentTimeMillis();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Map<Integer, String> devices = new ConcurrentHashMap<>();
    private Path uploads;

    private BackendServer(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests a path (no leading slash) has had. */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** Whether the user has a device bound. */
    public boolean bound(int userId) {
        return devices.containsKey(userId);
    }

    /** What a teacher's posting does: new homework for a group, created now. */
    public synchronized void postHomework(int group, String title) {
        JsonObject h = new JsonObject();
        h.addProperty("group", group);
        h.addProperty("title", title);
        h.addProperty("createdMin", (System.currentTimeMillis() - start) / (double) MINUTE);
        data.getAsJsonArray("homework").add(h);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        hits.merge(path, 1, Integer::sum);
        byte[] raw = ex.getRequestBody().readAllBytes();
        try {
            if (path.equals("custom/yxtapk.json")) {
                String oem = query(ex.getRequestURI().getRawQuery(), "oemName");
                JsonObject v = data.getAsJsonObject("versions").getAsJsonObject(oem);
                if (v == null) {
                    reply(ex, 404, new byte[0]);
                    return;
                }
                JsonObject out = v.deepCopy();
                for (String k : v.keySet()) {
                    String s = v.get(k).getAsString();
                    if (s.startsWith("/")) out.addProperty(k, url() + s.substring(1));
                }
                reply(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("files/") && data.getAsJsonObject("files").has(path.substring(6))) {
                reply(ex, 200, data.getAsJsonObject("files").get(path.substring(6)).getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("yxt/servlet/log/upload")) {
                JsonObject u = user(ex, new JsonObject());
                answer(ex, u == null ? notLoggedIn() : ok(storeUpload(ex, raw, u)));
            } else {
                JsonObject body = raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject resp = route(path, body, user(ex, body));
                if (resp == null) reply(ex, 404, new byte[0]);
                else answer(ex, resp);
            }
        } catch (RuntimeException e) {
            answer(ex, err(1, "Bad request: " + e));
        }
    }

    private JsonObject route(String path, JsonObject body, JsonObject user) {
        switch (path) {
            case "custom/usr/doLogin": {
                JsonObject u = find("users", "loginName", body.get("name"));
                if (u == null || !md5(str(u, "password")).equalsIgnoreCase(str(body, "passwd"))) {
                    return err(1003, "Wrong login name or password");
                }
                return ok(login(u));
            }
            case "yxt/servlet/user/nc/resetPwdByEmail": {
                JsonObject u = find("users", "loginName", body.get("loginName"));
                return ok(u != null && str(u, "email").equalsIgnoreCase(str(body, "email")));
            }
        }
        if (user == null) return notLoggedIn();
        int id = user.get("id").getAsInt();
        switch (path) {
            case "yxt/servlet/org/getOrgConfig": {
                JsonObject org = find("orgs", "id", user.get("org"));
                JsonObject s = org.getAsJsonObject("settings").deepCopy();
                s.add("orgId", org.get("id"));
                return ok(s);
            }
            case "gt/servlet/timeTable/getTimeTable":
            case "gt/servlet/timeTable/getClassScheduleCard": {
                boolean page = path.endsWith("getTimeTable");
                long from = page ? body.get("time").getAsLong() - DAY : body.get("startTime").getAsLong();
                long to = page ? Long.MAX_VALUE : body.get("endTime").getAsLong();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject c : mine("liveClasses", id)) {
                    if ((page ? time(c, "endMin") : time(c, "startMin")) >= from && time(c, "startMin") < to) found.add(c);
                }
                found.sort(Comparator.comparingLong(c -> time(c, "startMin")));
                JsonObject table = new JsonObject();
                table.addProperty("total", found.size());
                JsonArray list = new JsonArray();
                for (JsonObject c : page ? page(found, body) : found) {
                    JsonObject e = new JsonObject();
                    e.add("taskId", c.get("id"));
                    e.add("name", c.get("name"));
                    e.addProperty("startTime", time(c, "startMin"));
                    e.addProperty("endTime", time(c, "endMin"));
                    list.add(e);
                }
                table.add("list", list);
                return ok(table);
            }
            case "gt/servlet/liveClass/liveInfo": {
                JsonArray out = new JsonArray();
                for (JsonElement i : body.getAsJsonArray("ids")) {
                    JsonObject c = find("liveClasses", "id", i);
                    if (c == null) continue;
                    JsonObject e = new JsonObject();
                    e.add("id", c.get("id"));
                    e.add("name", c.get("name"));
                    e.add("teacher", c.get("teacher"));
                    e.add("teacherName", find("users", "id", c.get("teacher")).get("name"));
                    e.add("assistantId", c.get("assistant"));
                    e.addProperty("startTime", time(c, "startMin"));
                    e.addProperty("endTime", time(c, "endMin"));
                    e.add("mediaType", c.get("mediaType"));
                    JsonArray groups = new JsonArray();
                    groups.add(c.get("group"));
                    e.add("groupIds", groups);
                    out.add(e);
                }
                return ok(out);
            }
            case "gt/servlet/liveClass/history": {
                List<JsonObject> found = mine("records", id);
                found.sort(Comparator.comparingLong(r -> -time(r, "createdMin")));
                JsonArray rs = new JsonArray();
                for (JsonObject r : page(found, body)) {
                    JsonObject e = new JsonObject();
                    e.add("id", r.get("id"));
                    e.add("teacherName", find("users", "id", r.get("teacher")).get("name"));
                    e.add("shortDesc", r.get("shortDesc"));
                    e.add("duration", r.get("duration"));
                    e.addProperty("createTime", time(r, "createdMin"));
                    e.addProperty("collection", collections(id).contains(r.get("id")));
                    JsonObject file = new JsonObject();
                    file.add("id", r.get("fileId"));
                    file.add("locationPath", r.get("locationPath"));
                    file.add("cover", r.get("cover"));
                    e.add("fileCommon", file);
                    rs.add(e);
                }
                JsonObject page = new JsonObject();
                page.addProperty("total", found.size());
                page.add("rs", rs);
                return ok(page);
            }
            case "gt/servlet/liveClass/collection": {
                JsonArray stars = collections(id);
                stars.remove(body.get("id"));
                if (body.get("collection").getAsBoolean()) stars.add(body.get("id"));
                return ok(body.get("collection").getAsBoolean());
            }
            case "yxt/servlet/user/bindDevice":
                devices.put(id, str(body, "deviceId"));
                return ok(new JsonObject());
            case "yxt/servlet/user/unBindDevice":
                devices.remove(id);
                return ok(new JsonObject());
            case "yxt/servlet/user/getTeacherName": {
                JsonArray out = new JsonArray();
                for (JsonElement i : body.getAsJsonArray("ids")) {
                    JsonObject u = find("users", "id", i);
                    if (u == null) return err(2001, "No such teacher: " + i);
                    JsonObject t = new JsonObject();
                    t.add("id", u.get("id"));
                    t.add("loginName", u.get("loginName"));
                    t.add("name", u.get("name"));
                    t.addProperty("avatarUrl", "");
                    out.add(t);
                }
                return ok(out);
            }
            case "yxt/servlet/file/getProgress": {
                JsonArray out = new JsonArray();
                for (JsonElement p : data.getAsJsonArray("progress")) {
                    JsonObject o = p.getAsJsonObject();
                    if (o.get("user").getAsInt() == id && body.getAsJsonArray("groupIds").contains(o.get("groupId"))
                            && (str(body, "dirId").isEmpty() || str(body, "dirId").equals(str(o, "dirId")))) {
                        out.add(o);
                    }
                }
                return ok(out);
            }
            case "yxt/servlet/group/getGroupByCode":
            case "yxt/servlet/group/joinGroup": {
                JsonObject g = find("groups", "code", body.get("code"));
                if (g == null) return err(2101, "No class has this code");
                if (!g.get("org").equals(user.get("org"))) return err(2105, "This code is of another school");
                if (!g.get("joinable").getAsBoolean()) return err(2103, "This class takes no joins by code");
                if (path.endsWith("joinGroup") && !g.getAsJsonArray("members").contains(user.get("id"))) {
                    g.getAsJsonArray("members").add(user.get("id"));
                }
                JsonObject info = new JsonObject();
                info.add("groupName", g.get("name"));
                info.add("teacherName", find("users", "id", g.get("teacher")).get("name"));
                return ok(info);
            }
            case "yxt/servlet/user/getUpdateNums": {
                int zy = 0;
                for (JsonObject h : mine("homework", id)) {
                    if (time(h, "createdMin") > body.get("zyStamp").getAsLong()) zy++;
                }
                JsonObject nums = new JsonObject();
                nums.addProperty("zyNum", zy);
                return ok(nums);
            }
        }
        return null;
    }

    private JsonObject login(JsonObject u) {
        JsonObject org = find("orgs", "id", u.get("org"));
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("myid", u.get("id"));
        o.add("loginname", u.get("loginName"));
        o.add("loginName", u.get("loginName"));
        o.add("name", u.get("name"));
        o.add("mytype", u.get("mytype"));
        o.add("email", u.get("email"));
        o.add("org_id", org.get("id"));
        o.add("school", org.get("name"));
        JsonObject myOrg = new JsonObject();
        myOrg.add("name", org.get("name"));
        myOrg.add("shortName", org.get("shortName"));
        myOrg.add("code", org.get("code"));
        o.add("myOrg", myOrg);
        o.addProperty("access_token", token(u));
        return o;
    }

    /** The session token is derived from the user, so it holds across restarts of the stand-in. */
    private static String token(JsonObject u) {
        return "t" + u.get("id").getAsInt() + "-" + md5(str(u, "loginName") + ":" + str(u, "password")).substring(0, 16);
    }

    private JsonObject user(HttpExchange ex, JsonObject body) {
        String token = ex.getRequestHeaders().getFirst("access-token");
        if (token == null) token = str(body, "access_token");
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (token(u.getAsJsonObject()).equals(token)) return u.getAsJsonObject();
        }
        return null;
    }

    /** Entries of the user's classes (as member or teacher) from the named list. */
    private List<JsonObject> mine(String list, int id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject g = find("groups", "id", e.getAsJsonObject().get("group"));
            if (g.get("teacher").getAsInt() == id || g.getAsJsonArray("members").contains(new Gson().toJsonTree(id))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private List<JsonObject> page(List<JsonObject> all, JsonObject body) {
        int size = data.get("pageSize").getAsInt(), from = body.has("page") ? body.get("page").getAsInt() * size : 0;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private JsonArray collections(int id) {
        JsonObject all = data.getAsJsonObject("collections");
        if (!all.has(String.valueOf(id))) all.add(String.valueOf(id), new JsonArray());
        return all.getAsJsonArray(String.valueOf(id));
    }

    private JsonObject find(String list, String key, JsonElement value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private long time(JsonObject o, String minutes) {
        return start + Math.round(o.get(minutes).getAsDouble() * MINUTE);
    }

    /** Writes each file part of a multipart body to a folder of its own; answers how many. */
    private int storeUpload(HttpExchange ex, byte[] raw, JsonObject u) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        if (uploads == null) uploads = Files.createTempDirectory("backend-uploads");
        Path dir = Files.createDirectories(uploads.resolve(str(u, "loginName") + "-" + hits("yxt/servlet/log/upload")));
        int n = 0;
        for (String part : text.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            Matcher m = Pattern.compile("filename=\"([^\"/]+)\"").matcher(part);
            int at = part.indexOf("\r\n\r\n");
            if (m.find() && at > 0) {
                Files.write(dir.resolve(m.group(1)), part.substring(at + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                n++;
            }
        }
        return n;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String query(String query, String key) {
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
        }
        return "";
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(Object obj) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.add("obj", new Gson().toJsonTree(obj));
        return r;
    }

    private static JsonObject err(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("obj", message);
        return r;
    }

    private static JsonObject notLoggedIn() {
        return err(1002, "Please log in again");
    }

    private void answer(HttpExchange ex, JsonObject resp) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        reply(ex, 200, resp.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
