// The stand-in for the app's backend: one loopback HTTP server that answers the OAuth host, the
// gateway (oper?/simulate?), the quote host (report?), the file host (version file and APK), the
// image CDN, the media CDN and the OSS object store, told apart by path. State lives in memory,
// seeded from stubs/server/seed.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public class StandInServer {

    /** The seeded advisor whose approval is accepted (jinnang package, trading account, articles...). */
    public static final String ADVISOR_PHONE = "13800000001";
    public static final String ADVISOR_PASSWORD = "abc123456";
    public static final int ADVISOR_UID = 10001;
    /** The seeded account that is new: no approval status yet. */
    public static final String NEW_PHONE = "13800000002";
    public static final String NEW_PASSWORD = "abc123456";
    public static final int NEW_UID = 10002;
    /** The seeded trading account and jinnang package of the advisor. */
    public static final long ADVISOR_PID = 501;
    public static final long ADVISOR_TRADEID = 9001;

    public static final String SEED_FILE = "stubs/server/seed.json";
    public static final long ACCESS_TOKEN_SECONDS = 7200;
    public static final long REFRESH_TOKEN_SECONDS = 30L * 24 * 3600;

    static final String OSS_IMAGE_DIR = "vms-storage/uploads/uspics/oauth2uploads/";

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final String url;
    private ExecutorService executor;

    final JsonObject data;
    final Gateway gateway;
    final Quotes quotes;
    /** Object store: "bucket/key" and "key" (and avatar paths) to bytes. */
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new Random(20240601L);
    private int versionCode;
    private byte[] apk = new byte[0];

    static class Token {
        final int uid;
        long expiresAt;

        Token(int uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    private StandInServer(HttpServer http) throws IOException {
        this.http = http;
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        // "${server}" in the seed stands for this server's URL (seeded thumbnails, course videos)
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8)
                .replace("${server}", url)).getAsJsonObject();
        versionCode = data.getAsJsonObject("version").get("verno").getAsInt();
        if (data.has("objects")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("objects").entrySet()) {
                objects.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
            }
            data.remove("objects");
        }
        // media objects kept as files beside the seed (one short clip serves every lesson)
        if (data.has("files")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet()) {
                objects.put(e.getKey(), Files.readAllBytes(Paths.get(SEED_FILE).resolveSibling(e.getValue().getAsString())));
            }
            data.remove("files");
        }
        gateway = new Gateway(this);
        quotes = new Quotes(this);
    }

    /** The port of the last server started in this JVM: a new server takes it again when it is free. */
    private static int lastPort;

    /**
     * Starts a server with fresh seeded state on 127.0.0.1 and points the app at it ("tougu.server").
     * The port is ephemeral; later starts in the same JVM reuse it when free, so a base URL read
     * once by the app stays valid.
     */
    public static synchronized StandInServer start() {
        try {
            HttpServer bound = null;
            if (lastPort != 0) {
                try {
                    bound = HttpServer.create(new InetSocketAddress("127.0.0.1", lastPort), 0);
                } catch (IOException busy) {
                    bound = null;
                }
            }
            if (bound == null) bound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            lastPort = bound.getAddress().getPort();
            StandInServer server = new StandInServer(bound);
            server.http.createContext("/", server::handle);
            server.executor = Executors.newCachedThreadPool();
            server.http.setExecutor(server.executor);
            server.http.start();
            System.setProperty("tougu.server", server.url);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (url.equals(System.getProperty("tougu.server"))) {
            System.clearProperty("tougu.server");
        }
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String url() {
        return url;
    }

    // ---- hooks for tests -------------------------------------------------------------------

    /** The last code "sent by SMS" to this phone (registration or password reset), or null. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Makes every access token of this user (phone or uid) expired: the next gateway call answers 410. */
    public void expireAccessToken(String user) {
        int uid = uidOf(user);
        for (Token t : accessTokens.values()) {
            if (t.uid == uid) t.expiresAt = 0;
        }
    }

    /** Makes every refresh token of this user (phone or uid) expired: a refresh then fails. */
    public void expireRefreshToken(String user) {
        int uid = uidOf(user);
        for (Token t : refreshTokens.values()) {
            if (t.uid == uid) t.expiresAt = 0;
        }
    }

    /** Publishes a version in the version file, with a placeholder APK. */
    public void publishVersion(int verno) {
        publishVersion(verno, new byte[0]);
    }

    /** Publishes a version in the version file, served with these APK bytes. */
    public synchronized void publishVersion(int verno, byte[] apkBytes) {
        versionCode = verno;
        apk = apkBytes;
    }

    /** An object stored by the OSS SDK or an avatar upload ("bucket/key", "key" or the CDN path), or null. */
    public byte[] object(String key) {
        return objects.get(key.startsWith("/") ? key.substring(1) : key);
    }

    /** The approval status of a user ("", "pending", "accepted", "rejected"). */
    public String status(String user) {
        return str(userByUid(uidOf(user)), "status");
    }

    /** Sets the approval status of a user, as the back office would. */
    public void setStatus(String user, String status) {
        userByUid(uidOf(user)).addProperty("status", status);
    }

    /** Adds a notification for a user, as a push would; returns its msgid. */
    public int addNotification(String user, String content) {
        return gateway.addNotification(uidOf(user), content);
    }

    /** A read-only view of the server state (users, stocks, packages, articles...) as JSON text. */
    public synchronized String dump() {
        return GSON.toJson(data);
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (Boolean.getBoolean("standin.log")) {
                System.err.println("[stand-in] " + method + " " + ex.getRequestURI() + " (" + body.length + " bytes)");
            }
            if ("PUT".equals(method)) {
                // the SDK sends "//key" to an IP endpoint with a Host header: the raw request path, not a URI authority
                putObject(ex, ex.getRequestURI().toString().replaceFirst("\\?.*$", "").replaceFirst("^/+", "/"), body);
            } else if (path.startsWith("/users/") || path.startsWith("/login/")) {
                JsonObject reply;
                synchronized (this) {
                    reply = oauth(path, path.equals("/users/updatephoto") ? query : parseForm(new String(body, StandardCharsets.UTF_8)),
                            ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
                sendJson(ex, reply);
            } else if (path.equals("/simulatetrade/oper")) {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                form.putAll(query);
                JsonObject reply;
                synchronized (this) {
                    reply = gateway.oper(form, true);
                }
                sendJson(ex, reply);
            } else if (path.equals("/simulatetrade/simulate")) {
                JsonObject reply;
                synchronized (this) {
                    reply = gateway.oper(query, false);
                }
                sendJson(ex, reply);
            } else if (path.equals("/quotehandler/report")) {
                JsonObject reply;
                synchronized (this) {
                    reply = quotes.report(query);
                }
                sendJson(ex, reply);
            } else if (path.equals("/file/jigouappInfo_last.html")) {
                sendJson(ex, versionFile());
            } else if (path.equals(apkPath())) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else {
                byte[] obj = objects.get(path.substring(1));
                if (obj == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), "HEAD".equals(method) ? null : obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The buckets the app writes to (AppConstants). */
    static final Set<String> BUCKETS = new HashSet<>(Arrays.asList("finance-mvms-upload", "financemvmsimg"));

    /**
     * OSS PutObject. The SDK sends "/bucket/key" (path style) to an IP endpoint and "/key" to any
     * other non-OSS host (a CNAME). Stored under "bucket/key" and "key", so the media and image
     * CDNs serve it at "/key".
     */
    private void putObject(HttpExchange ex, String path, byte[] body) throws IOException {
        // Any Content-MD5 header is ignored here and the body is stored as sent, whereas OSS
        // rejects a PutObject whose body does not match its Content-MD5 with an InvalidDigest
        // error.
        String p = path.substring(1);
        int slash = p.indexOf('/');
        if (p.isEmpty() || p.endsWith("/") || (slash > 0 && BUCKETS.contains(p.substring(0, slash)) && slash == p.length() - 1)) {
            sendXml(ex, 400, "InvalidObjectName", "The object name is invalid.");
            return;
        }
        objects.put(p, body);
        if (slash > 0 && BUCKETS.contains(p.substring(0, slash))) objects.put(p.substring(slash + 1), body);
        ex.getResponseHeaders().add("ETag", "\"" + hex("MD5", body).toUpperCase() + "\"");
        ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
        ex.getResponseHeaders().add("Server", "AliyunOSS");
        ex.sendResponseHeaders(200, -1);
    }

    private void sendXml(HttpExchange ex, int status, String code, String msg) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + msg
                + "</Message><RequestId>" + UUID.randomUUID().toString().replace("-", "") + "</RequestId></Error>";
        ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".aac")) return "audio/aac";
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(k, v);
            } catch (Exception e) {
                // a malformed pair is skipped
            }
        }
        return map;
    }

    // ---- OAuth host ------------------------------------------------------------------------

    private JsonObject oauth(String path, Map<String, String> p, String contentType, byte[] body) {
        switch (path) {
            case "/users/getregistrationcodenew": {
                String phone = p.get("contact_info");
                if (!validPhone(phone)) return code("1001", "手机号格式不正确");
                if (userByPhone(phone) != null) return code("1005", "该手机号已注册");
                sendCode(phone);
                return code("0000", "验证码已发送");
            }
            case "/users/checkvalidationcode": {
                String phone = p.get("contact_info");
                String c = p.get("confirmationtoken");
                if (c == null || !c.equals(codes.get(phone))) return code("1002", "验证码错误");
                return code("0000", "验证成功");
            }
            case "/users/register": {
                String phone = p.get("contact_info");
                String c = p.get("confirmationtoken");
                String pw = p.get("plain_password");
                if (c == null || !c.equals(codes.get(phone))) return code("1002", "验证码错误");
                if (userByPhone(phone) != null) return code("1005", "该手机号已注册");
                if (pw == null || pw.length() < 6) return code("1003", "密码长度需大于6位");
                JsonObject u = newUser(phone, pw);
                codes.remove(phone);
                JsonObject r = code("0000", "注册成功");
                r.addProperty("id", u.get("uid").getAsString());
                return r;
            }
            case "/users/forgotpasswordnew": {
                String phone = p.get("contact_info");
                JsonObject u = userByPhone(phone);
                if (u == null) return code("1004", "该手机号未注册");
                sendCode(phone);
                JsonObject r = code("0000", "验证码已发送");
                r.addProperty("id", u.get("uid").getAsString());
                return r;
            }
            case "/users/resetpassword": {
                String phone = p.get("contact_info");
                JsonObject u = userByPhone(phone);
                if (u == null) return code("1004", "该手机号未注册");
                String c = p.get("validation_code");
                if (c == null || !c.equals(codes.get(phone))) return code("1002", "验证码错误");
                String pw = p.get("new_password");
                if (pw == null || pw.length() < 6) return code("1003", "密码长度需大于6位");
                u.addProperty("password", pw);
                codes.remove(phone);
                return code("0000", "密码修改成功");
            }
            case "/login/userlogin": {
                if (!"password".equals(p.get("grant_type"))) return code("1010", "不支持的授权类型");
                JsonObject u = userByPhone(p.get("username"));
                if (u == null || !u.get("password").getAsString().equals(p.get("password"))) {
                    return code("1007", "用户名或密码错误");
                }
                JsonObject r = code("0000", "登录成功");
                r.add("returnobject", issueTokens(u.get("uid").getAsInt()));
                return r;
            }
            case "/login/updatetoken": {
                if (!"refresh_token".equals(p.get("grant_type"))) return code("1010", "不支持的授权类型");
                Token t = refreshTokens.get(String.valueOf(p.get("refresh_token")));
                if (t == null || t.expiresAt < System.currentTimeMillis()) return code("1062", "refresh_token已失效");
                refreshTokens.remove(p.get("refresh_token"));
                JsonObject r = code("0000", "刷新成功");
                r.add("returnobject", issueTokens(t.uid));
                return r;
            }
            case "/users/updatephoto": {
                Integer uid = uidForAccessToken(p.get("access_token"));
                if (uid == null) return code("1061", "access_token已失效");
                byte[] file = multipartFile(contentType, body, "file");
                if (file == null || file.length == 0) return code("1008", "请选择图片");
                objects.put(OSS_IMAGE_DIR + md5(uid + "pic") + ".jpg", file);
                return code("0000", "上传成功");
            }
            default:
                return code("1404", "未知接口");
        }
    }

    private JsonObject issueTokens(int uid) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        accessTokens.put(access, new Token(uid, now + ACCESS_TOKEN_SECONDS * 1000));
        refreshTokens.put(refresh, new Token(uid, now + REFRESH_TOKEN_SECONDS * 1000));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("expires_in", ACCESS_TOKEN_SECONDS);
        o.addProperty("token_type", "bearer");
        o.addProperty("uid", String.valueOf(uid));
        return o;
    }

    /** The uid of a live access token, or null when unknown or expired. */
    Integer uidForAccessToken(String token) {
        Token t = token == null ? null : accessTokens.get(token);
        return t == null || t.expiresAt < System.currentTimeMillis() ? null : t.uid;
    }

    private void sendCode(String phone) {
        // The six-digit code is only kept in memory for lastCode and the later checks to compare
        // against. No SMS leaves the process, unlike a real registration or reset backend, which
        // delivers the code to the phone.
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static JsonObject code(String rc, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("returncode", rc);
        o.addProperty("returnmsg", msg);
        return o;
    }

    private JsonObject newUser(String phone, String password) {
        JsonArray users = data.getAsJsonArray("users");
        int uid = 0;
        for (JsonElement e : users) uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsInt());
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid + 1);
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("username", phone.substring(0, 3) + "****" + phone.substring(7));
        u.addProperty("status", "");
        users.add(u);
        return u;
    }

    JsonObject userByPhone(String phone) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject userByUid(int uid) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsInt() == uid) return e.getAsJsonObject();
        }
        return null;
    }

    private int uidOf(String user) {
        JsonObject u = userByPhone(user);
        if (u == null && user.matches("\\d+")) u = userByUid(Integer.parseInt(user));
        if (u == null) throw new IllegalArgumentException("no such user: " + user);
        return u.get("uid").getAsInt();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The file part named {@code name} of a multipart/form-data body. */
    static byte[] multipartFile(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) return null;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) return null;
            if (head.contains("name=\"" + name + "\"")) {
                byte[] out = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, out, 0, out.length);
                return out;
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static String md5(String s) {
        return hex("MD5", s.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- file host -------------------------------------------------------------------------

    private String apkPath() {
        return "/file/jigouapp_" + versionCode + ".apk";
    }

    private synchronized JsonObject versionFile() {
        JsonObject v = data.getAsJsonObject("version");
        JsonObject item = new JsonObject();
        item.addProperty("id", "1");
        item.addProperty("verno", String.valueOf(versionCode));
        item.addProperty("typeid", "1");
        item.addProperty("downurl", url + apkPath());
        item.addProperty("releasenote", str(v, "releasenote"));
        item.addProperty("mustupdate", "0");
        item.addProperty("dateline", str(v, "dateline"));
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject result = new JsonObject();
        result.addProperty("typeid", 1);
        result.add("list", list);
        JsonObject o = new JsonObject();
        o.addProperty("ack", 1);
        o.addProperty("errinfo", 0);
        o.addProperty("errno", 0);
        o.add("result", result);
        return o;
    }
}
