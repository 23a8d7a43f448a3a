/*
 * Portal server stand-in: the portal's HTTP API for tests and the manual start, on the JDK's
 * HttpServer (https on 127.0.0.1:443, http on 127.0.0.1:80; the host names reach it through the
 * hosts file setting). Every answer is computed from the data files under portal.data.dir
 * (stubs/portal) and from what the calls keep in memory (tokens, tasks, groups, auth codes).
 * This file: start, routing, request/answer helpers, the served files.
 */
package portalstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Served as files: icons and avatars, region home pages, the app's apk. */
    private static final String[] FILE_ROOTS = {"/files/", "/home/", "/download/"};

    /** Methods answered without a token; every other one needs a token that token.get issued. */
    private static final Set<String> OPEN = new HashSet<>();
    private static final Map<String, Function<Req, JsonObject>> API = new HashMap<>();
    private static final Set<String> TOKENS = new HashSet<>();
    private static final Object LOCK = new Object();

    private static boolean started;
    static Path dataDir;

    private PortalServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("portal stand-in serving " + dataDir.toAbsolutePath() + " on 127.0.0.1:443 and :80");
        Thread.currentThread().join();
    }

    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        dataDir = Paths.get(System.getProperty("portal.data.dir", "stubs/portal"));
        LoginApi.register(API, OPEN);
        ContactsApi.register(API, OPEN);
        TaskApi.register(API, OPEN);
        AppApi.register(API, OPEN);
        OauthApi.register(API, OPEN);
        HttpsServer https = null;
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "portal-stub");
                t.setDaemon(true);
                return t;
            });
            for (HttpServer s : new HttpServer[]{https, http}) {
                s.createContext("/", PortalServer::handle);
                s.setExecutor(pool);
                s.start();
            }
        } catch (BindException e) {
            // another copy of this class (another class loader in this JVM) already serves
            if (https != null) {
                https.stop(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException("portal stand-in cannot start", e);
        }
        started = true;
    }

    private static SSLContext tls() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("portal.tls.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            for (String root : FILE_ROOTS) {
                if (path.startsWith(root)) {
                    serveFile(ex, root, path);
                    return;
                }
            }
            Req req = new Req(ex);
            JsonElement answer;
            if (path.startsWith("/bqmm/")) {
                synchronized (LOCK) {
                    answer = OauthApi.emoji(path.substring("/bqmm".length()));
                }
            } else {
                String method = req.get("method");
                if (method.isEmpty()) {
                    method = path.substring(path.lastIndexOf('/') + 1);
                }
                answer = call(method, req);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject call(String method, Req req) {
        Function<Req, JsonObject> f = API.get(method);
        if (f == null) {
            return fail(2, "没有该接口: " + method);
        }
        synchronized (LOCK) {
            if (!OPEN.contains(method) && !TOKENS.contains(req.get("token"))) {
                return fail(44, "无效的令牌");
            }
            return f.apply(req);
        }
    }

    /** A new token, valid for every tokened call from now on. */
    static String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.add(token);
        return token;
    }

    private static void serveFile(HttpExchange ex, String root, String path) throws IOException {
        Path dir = dataDir.toAbsolutePath().normalize().resolve(root.substring(1));
        Path file = dir.resolve(path.substring(root.length())).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".html") ? "text/html;charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads a data file of the data dir. */
    static <T> T load(String file, Class<T> type) {
        try (Reader in = Files.newBufferedReader(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, type);
        } catch (IOException e) {
            throw new IllegalStateException("portal stand-in cannot read " + file, e);
        }
    }

    /** {"code":1,"msg":"ok","body":body} */
    static JsonObject ok(JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", "ok");
        o.add("body", body == null ? new JsonObject() : body);
        return o;
    }

    /** A refusal: a code other than 1, its msg and an empty body. */
    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("body", new JsonObject());
        return o;
    }

    /** A JSON object of key, value pairs (values: JsonElement, Number, Boolean or text). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? "" : v.toString());
            }
        }
        return o;
    }

    /** The parameters of a call: query string and x-www-form-urlencoded body, URL-decoded. */
    static final class Req {
        private final Map<String, String> params = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String raw) {
            if (raw == null) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                if (!k.isEmpty()) {
                    params.putIfAbsent(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** The trimmed value, "" when absent. */
        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        /** The value as an int, def when absent; null when it is not a number. */
        Integer getInt(String key, int def) {
            String v = get(key);
            if (v.isEmpty()) {
                return def;
            }
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
