/*
 * Stand-in for the app's API server (GlobalAppDefine.API_ADDRESS + the URL_REQUEST_* paths), for
 * the ad tracker's events endpoint (POST /bc) and for the crash reporter's endpoint (POST /report).
 * The real servers can't be had here. Written from the app's callers (NetworkRequest, BaseActivity,
 * IntroActivity, SettingActivity, TeltetoFirebaseMessagingService, EventUploader and the dto
 * classes): form-encoded POSTs with a "token" header, JSON answers with the fields the dto classes
 * read (resCode, resMsg, token, refresh_token, userNo, priority, version, introImagePath, terms[]).
 *
 * A small working server on 127.0.0.1 (JDK com.sun.net.httpserver, port 0 = any free port). It
 * keeps state: members and linked SNS accounts from users.properties (next to this class), tokens
 * issued at login and revoked at logout, push registrations and terms answers per deviceId, and
 * the events and crash reports it receives. Run by itself with main(), or in-process with
 * start()/stop()/baseUrl().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {

    public static final String PATH_LOGIN = "/gw/auth/login.do";
    public static final String PATH_LOGIN_SNS = "/gw/auth/socialLogin.do";
    public static final String PATH_LOGOUT = "/gw/auth/logout.do";
    public static final String PATH_VERSION = "/gw/etc/version.do";
    public static final String PATH_REGIST_PUSH = "/gw/setting/registPush.do";
    public static final String PATH_UNREGIST_PUSH = "/gw/setting/unregistPush.do";
    public static final String PATH_REGIST_TERMS = "/gw/setting/registTerms.do";
    public static final String PATH_TERMS = "/gw/setting/terms.do";
    public static final String PATH_EVENTS = "/bc";
    public static final String PATH_REPORT = "/report";

    /** Name of the data file, looked up next to this class on the classpath. */
    public static final String DATA_FILE = "users.properties";
    /** System property naming another data file to read instead. */
    public static final String DATA_FILE_PROPERTY = "stubserver.data";

    /** One member: login id, password and user number. */
    public static final class User {
        public final String id;
        public final String password;
        public final int userNo;

        User(String id, String password, int userNo) {
            this.id = id;
            this.password = password;
            this.userNo = userNo;
        }
    }

    /** One request as it was received: method, path, token header, form parameters and raw body. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String token;
        public final Map<String, String> params;
        public final String body;

        Received(String method, String path, String token, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.token = token;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " token=" + token + " " + params;
        }
    }

    private static final class Failure {
        final int status;
        final String body;

        Failure(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    private final Map<String, User> users = new LinkedHashMap<>();
    /** socialName (normalised) + "\n" + socialToken -> member id */
    private final Map<String, String> snsLinks = new HashMap<>();
    /** issued token -> user number */
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    /** deviceId -> registId, deviceType, userNo, regDt */
    private final Map<String, Map<String, Object>> pushRegistrations = new LinkedHashMap<>();
    /** deviceId -> termsAlias -> deviceId, termsAlias, deviceType, agreeYn, regDt */
    private final Map<String, Map<String, Map<String, Object>>> terms = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<String> crashReports = new ArrayList<>();
    private final List<Received> requests = new ArrayList<>();
    private final Map<String, Failure> failures = new HashMap<>();

    private String latestVersion = "1.0.0";
    private String minimumVersion = "1.0.0";
    private String splashPath = "/images/intro_splash_1.png";
    private final byte[] splashPng = makeSplashPng(32, 48, 0x2E, 0x7D, 0xD2);

    /** A server on any free port with the data from users.properties. */
    public ApiServer() {
        this(0, loadDefaultData());
    }

    /** A server on the given port (0 = any free port) with the given data (users.properties format). */
    public ApiServer(int port, Properties data) {
        this.requestedPort = port;
        applyData(data);
    }

    /** Reads the data file named by -Dstubserver.data, else users.properties next to this class. */
    public static Properties loadDefaultData() {
        Properties data = new Properties();
        try {
            String path = System.getProperty(DATA_FILE_PROPERTY);
            InputStream in = null;
            if (path != null && path.length() > 0) {
                in = new FileInputStream(path);
            } else {
                in = ApiServer.class.getResourceAsStream(DATA_FILE);
                if (in == null) {
                    File file = new File("stubs/stubserver/" + DATA_FILE);
                    if (file.isFile()) {
                        in = new FileInputStream(file);
                    }
                }
            }
            if (in != null) {
                try {
                    data.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the stub server's data file", e);
        }
        return data;
    }

    private void applyData(Properties data) {
        for (String key : data.stringPropertyNames()) {
            String value = data.getProperty(key).trim();
            if (key.startsWith("user.")) {
                String[] parts = value.split(",");
                addUser(key.substring("user.".length()), parts[0].trim(), Integer.parseInt(parts[1].trim()));
            } else if (key.startsWith("sns.")) {
                String rest = key.substring("sns.".length());
                int dot = rest.indexOf('.');
                if (dot > 0) {
                    linkSns(rest.substring(0, dot), rest.substring(dot + 1), value);
                }
            }
        }
        latestVersion = data.getProperty("version.latest", latestVersion).trim();
        minimumVersion = data.getProperty("version.minimum", minimumVersion).trim();
        splashPath = data.getProperty("splash.path", splashPath).trim();
    }

    // ------------------------------------------------------------------ life cycle

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-api-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "application/json; charset=utf-8",
                            answer(500, "Server error: " + e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public synchronized int port() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:41234 : the value for GlobalAppDefine.API_ADDRESS. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Runs the server by itself: [port] [data file]. Prints the base URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Properties data;
        if (args.length > 1) {
            data = new Properties();
            InputStream in = new FileInputStream(args[1]);
            try {
                data.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } else {
            data = loadDefaultData();
        }
        final ApiServer apiServer = new ApiServer(port, data);
        apiServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                apiServer.stop();
            }
        });
        System.out.println("Stub API server at " + apiServer.baseUrl());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ test-facing state

    public synchronized void addUser(String id, String password, int userNo) {
        users.put(id, new User(id, password, userNo));
    }

    /** Links an SNS account (socialName + the token the app sends as socialToken) to a member id. */
    public synchronized void linkSns(String socialName, String socialToken, String userId) {
        snsLinks.put(snsKey(socialName, socialToken), userId);
    }

    public synchronized void setVersions(String latest, String minimum) {
        this.latestVersion = latest;
        this.minimumVersion = minimum;
    }

    /** Path (from the root, e.g. /images/intro_2.png) where the splash image is served and announced. */
    public synchronized void setSplashPath(String path) {
        this.splashPath = path;
    }

    public synchronized String splashUrl() {
        return baseUrl() + splashPath;
    }

    /** Tokens now valid, each with its user number. */
    public synchronized Map<String, Integer> activeTokens() {
        return new LinkedHashMap<>(tokens);
    }

    /** The push registration kept for a deviceId (registId, deviceType, userNo, regDt) or null. */
    public synchronized Map<String, Object> pushRegistration(String deviceId) {
        Map<String, Object> reg = pushRegistrations.get(deviceId);
        return reg == null ? null : new LinkedHashMap<>(reg);
    }

    /** The terms answers kept for a deviceId, as terms.do returns them. */
    public synchronized List<Map<String, Object>> terms(String deviceId) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Map<String, Object>> byAlias = terms.get(deviceId);
        if (byAlias != null) {
            for (Map<String, Object> t : byAlias.values()) {
                list.add(new LinkedHashMap<>(t));
            }
        }
        return list;
    }

    /** Bodies received at POST /bc, oldest first. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** Bodies received at POST /report, oldest first. */
    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    /** Every request received, oldest first. */
    public synchronized List<Received> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Makes a path answer with this HTTP status and body (body may be null = empty) instead of doing
     * its work, until clearFailures(). E.g. (PATH_EVENTS, 503, null), or (PATH_VERSION, 200, "x").
     */
    public synchronized void setFailure(String path, int httpStatus, String body) {
        failures.put(path, new Failure(httpStatus, body));
    }

    public synchronized void clearFailures() {
        failures.clear();
    }

    // ------------------------------------------------------------------ request handling

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("token");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");

        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }

        Failure failure;
        synchronized (this) {
            requests.add(new Received(method, path, token, Collections.unmodifiableMap(params), body));
            failure = failures.get(path);
        }
        if (failure != null) {
            byte[] bytes = failure.body == null ? new byte[0] : failure.body.getBytes(StandardCharsets.UTF_8);
            send(exchange, failure.status, "application/json; charset=utf-8", bytes);
            return;
        }

        if ("GET".equals(method)) {
            byte[] bytes;
            String type = "application/json; charset=utf-8";
            synchronized (this) {
                if (path.equals(splashPath)) {
                    bytes = splashPng;
                    type = "image/png";
                } else if (PATH_EVENTS.equals(path)) {
                    bytes = jsonArrayOf(events).getBytes(StandardCharsets.UTF_8);
                } else if (PATH_REPORT.equals(path)) {
                    bytes = jsonArrayOf(crashReports).getBytes(StandardCharsets.UTF_8);
                } else {
                    bytes = null;
                }
            }
            if (bytes == null) {
                send(exchange, 404, type, answer(404, "Not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, type, bytes);
            }
            return;
        }

        if (!"POST".equals(method)) {
            send(exchange, 405, "application/json; charset=utf-8",
                    answer(405, "Method not allowed: " + method).getBytes(StandardCharsets.UTF_8));
            return;
        }

        if (PATH_EVENTS.equals(path) || PATH_REPORT.equals(path)) {
            synchronized (this) {
                (PATH_EVENTS.equals(path) ? events : crashReports).add(body);
            }
            send(exchange, 200, "application/json; charset=utf-8", new byte[0]);
            return;
        }

        String json;
        synchronized (this) {
            json = dispatch(path, token, params);
        }
        if (json == null) {
            send(exchange, 404, "application/json; charset=utf-8",
                    answer(404, "Not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The API answers (HTTP 200, result in resCode); null for an unknown path. Called holding the lock. */
    private String dispatch(String path, String token, Map<String, String> params) {
        if (PATH_LOGIN.equals(path)) {
            return login(params);
        } else if (PATH_LOGIN_SNS.equals(path)) {
            return socialLogin(params);
        } else if (PATH_LOGOUT.equals(path)) {
            return logout(token);
        } else if (PATH_VERSION.equals(path)) {
            return version(params);
        } else if (PATH_REGIST_PUSH.equals(path)) {
            return registPush(token, params);
        } else if (PATH_UNREGIST_PUSH.equals(path)) {
            return unregistPush(params);
        } else if (PATH_REGIST_TERMS.equals(path)) {
            return registTerms(params);
        } else if (PATH_TERMS.equals(path)) {
            return termsOf(params);
        }
        return null;
    }

    private String login(Map<String, String> params) {
        String id = params.get("id");
        String password = params.get("passwd");
        if (isEmpty(id) || isEmpty(password)) {
            return answer(400, "Enter your ID and password.");
        }
        User user = users.get(id);
        if (user == null) {
            return answer(404, "No member is registered with this ID.");
        }
        if (!user.password.equals(password)) {
            return answer(401, "The password does not match.");
        }
        return loggedIn(user);
    }

    private String socialLogin(Map<String, String> params) {
        String socialName = params.get("socialName");
        String socialToken = params.get("socialToken");
        if (isEmpty(socialName) || isEmpty(socialToken)) {
            return answer(400, "The SNS account information is missing.");
        }
        String userId = snsLinks.get(snsKey(socialName, socialToken));
        User user = userId == null ? null : users.get(userId);
        if (user != null) {
            return loggedIn(user);
        }
        if ("apple".equals(normaliseSocialName(socialName))) {
            // Not yet a member: the app opens the Apple sign-up page with this refresh token.
            Map<String, Object> res = result(407, "Sign up to log in with this Apple account.");
            res.put("refresh_token", socialToken);
            return toJson(res);
        }
        return answer(404, "No member is linked to this " + socialName + " account.");
    }

    private String loggedIn(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.userNo);
        Map<String, Object> res = result(200, "success");
        res.put("token", token);
        res.put("userNo", user.userNo);
        return toJson(res);
    }

    private String logout(String token) {
        if (isEmpty(token) || tokens.remove(token) == null) {
            return answer(401, "You are not logged in.");
        }
        return answer(200, "success");
    }

    private String version(Map<String, String> params) {
        String clientVersion = params.get("version");
        if (isEmpty(clientVersion)) {
            return answer(400, "The app version is missing.");
        }
        String priority;
        if (compareVersions(clientVersion, minimumVersion) < 0) {
            priority = "major";
        } else if (compareVersions(clientVersion, latestVersion) < 0) {
            priority = "minor";
        } else {
            priority = "none";
        }
        Map<String, Object> res = result(200, "success");
        res.put("priority", priority);
        res.put("version", latestVersion);
        res.put("introImagePath", baseUrl() + splashPath);
        return toJson(res);
    }

    private String registPush(String token, Map<String, String> params) {
        String deviceId = params.get("deviceId");
        if (isEmpty(deviceId)) {
            return answer(400, "The device ID is missing.");
        }
        Map<String, Object> reg = new LinkedHashMap<>();
        reg.put("deviceId", deviceId);
        reg.put("registId", params.get("registId"));
        reg.put("deviceType", params.get("deviceType"));
        reg.put("userNo", token == null ? null : tokens.get(token));
        reg.put("regDt", now());
        pushRegistrations.put(deviceId, reg);
        return answer(200, "success");
    }

    private String unregistPush(Map<String, String> params) {
        String deviceId = params.get("deviceId");
        if (isEmpty(deviceId)) {
            return answer(400, "The device ID is missing.");
        }
        pushRegistrations.remove(deviceId);
        return answer(200, "success");
    }

    private String registTerms(Map<String, String> params) {
        String deviceId = params.get("deviceId");
        String termsAlias = params.get("termsAlias");
        String agreeYn = params.get("agreeYn");
        if (isEmpty(deviceId) || isEmpty(termsAlias)) {
            return answer(400, "The device ID or terms alias is missing.");
        }
        if (!"Y".equals(agreeYn) && !"N".equals(agreeYn)) {
            return answer(400, "agreeYn must be Y or N.");
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("deviceId", deviceId);
        t.put("termsAlias", termsAlias);
        t.put("deviceType", params.get("deviceType"));
        t.put("agreeYn", agreeYn);
        t.put("regDt", now());
        Map<String, Map<String, Object>> byAlias = terms.get(deviceId);
        if (byAlias == null) {
            byAlias = new LinkedHashMap<>();
            terms.put(deviceId, byAlias);
        }
        byAlias.put(termsAlias, t);
        return answer(200, "success");
    }

    private String termsOf(Map<String, String> params) {
        String deviceId = params.get("deviceId");
        if (isEmpty(deviceId)) {
            return answer(400, "The device ID is missing.");
        }
        Map<String, Object> res = result(200, "success");
        res.put("terms", terms(deviceId));
        return toJson(res);
    }

    // ------------------------------------------------------------------ helpers

    private static String snsKey(String socialName, String socialToken) {
        return normaliseSocialName(socialName) + "\n" + socialToken;
    }

    /** "SNS_KAKAO", "Kakao" and "kakao" all name the same provider. */
    private static String normaliseSocialName(String socialName) {
        String name = socialName.trim().toLowerCase(Locale.ROOT);
        return name.startsWith("sns_") ? name.substring(4) : name;
    }

    /** Compares dotted versions part by part as numbers (leading digits of each part; missing = 0). */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length ? leadingNumber(pa[i]) : 0;
            long nb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static Map<String, Object> result(int resCode, String resMsg) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("resCode", resCode);
        res.put("resMsg", resMsg);
        return res;
    }

    private static String answer(int resCode, String resMsg) {
        return toJson(result(resCode, resMsg));
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** The received bodies joined as a JSON array (each body is taken to be JSON already). */
    private static String jsonArrayOf(List<String> bodies) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < bodies.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            String body = bodies.get(i).trim();
            sb.append(body.length() == 0 ? "null" : body);
        }
        return sb.append(']').toString();
    }

    private static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else {
            String s = value.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    /** A plain one-colour RGB PNG, made in code so no image file has to ship. */
    static byte[] makeSplashPng(int width, int height, int r, int g, int b) {
        byte[] raw = new byte[height * (1 + width * 3)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            compressed.write(buffer, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8;  // bit depth
        header[9] = 2;  // colour type: truecolour
        header[10] = 0; // compression
        header[11] = 0; // filter
        header[12] = 0; // no interlace
        writeChunk(png, "IHDR", header);
        writeChunk(png, "IDAT", compressed.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        putInt(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes, 0, 4);
    }

    private static void putInt(byte[] into, int at, int value) {
        into[at] = (byte) (value >>> 24);
        into[at + 1] = (byte) (value >>> 16);
        into[at + 2] = (byte) (value >>> 8);
        into[at + 3] = (byte) value;
    }
}
