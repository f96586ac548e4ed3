/*
 * Stand-in for the maker's HTTP API server (licence, device, recovery, update and the other
 * services of the support library). It listens on 127.0.0.1 only. Licence, device, transfer and
 * recovery endpoints always refuse; the version endpoint answers from its own settings file; the
 * session endpoint issues the token and secret that requests are signed with, and signed requests
 * are checked. Other endpoints are added to its route table with route(path, handler).
 *
 * Start: java -cp target/classes:<gson jar> apiserver.ApiServer [port] [version settings file]
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    /** Codes the app knows (com.welsabex.http.ResponseStatus), and the refusal code. */
    public static final int OK = 0, INVALID_SIGNATURE = 1001, REFUSED = 4003, NOT_FOUND = 4004;

    /** Answers one request: the method, the path and the parameters (query or form). */
    public interface Route {
        JsonObject handle(String method, Map<String, String> params) throws IOException;
    }

    /** A request as received. */
    public static class Received {
        public final String method, path;
        public final Map<String, String> params;

        Received(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private final HttpServer server;
    private final File versionFile;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    public ApiServer(int port, File versionFile) throws IOException {
        this.versionFile = versionFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        route("/api/session", (m, p) -> session());
        for (String path : new String[]{"/api/license/user", "/api/license/check_device", "/api/license/transfer"}) {
            route(path, (m, p) -> refuse("The licence server refuses: this device holds no licence"));
        }
        for (String path : new String[]{"/api/recovery/try", "/api/recovery/verify", "/api/recovery/find_contact"}) {
            route(path, (m, p) -> refuse("The licence server refuses: no purchase can be recovered"));
        }
        route("/api/app/version", (m, p) -> version(p.get("id")));
    }

    /** Adds or replaces the handler of a path. */
    public void route(String path, Route handler) {
        routes.put(path, handler);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Every request received so far, in order. */
    public List<Received> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    public static JsonObject refuse(String message) {
        return answer(REFUSED, message, null);
    }

    private JsonObject session() {
        String token = UUID.randomUUID().toString();
        String secret = UUID.randomUUID().toString().replace("-", "");
        secrets.put(token, secret);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("secret", secret);
        return answer(OK, "", data);
    }

    /** The latest version from the settings file (a properties file), whatever app id is asked. */
    private JsonObject version(String appId) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(versionFile)) {
            p.load(in);
        }
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", Integer.parseInt(p.getProperty("versionCode", "0").trim()));
        v.addProperty("versionName", p.getProperty("versionName", ""));
        v.addProperty("changeLog", p.getProperty("changeLog", ""));
        v.addProperty("dlUrl", p.getProperty("dlUrl", ""));
        v.addProperty("exDlUrl", p.getProperty("exDlUrl", ""));
        for (String flag : new String[]{"forceUpdate", "needUpdate", "gzh"}) {
            v.addProperty(flag, Boolean.parseBoolean(p.getProperty(flag, "false").trim()));
        }
        JsonObject data = new JsonObject();
        data.add("version", v);
        return answer(OK, "", data);
    }

    /** A signed request (one with a token) must carry the signature made with its session's secret. */
    private boolean signatureValid(String path, Map<String, String> params) {
        if (!params.containsKey("token")) {
            return true;
        }
        String secret = secrets.get(params.get("token"));
        if (secret == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder(path);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(sb.append(secret).toString()).equals(params.get("sign"));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(ex.getRequestBody()), "UTF-8")));
        received.add(new Received(ex.getRequestMethod(), path, params));
        JsonObject reply;
        Route route = routes.get(path);
        if (route == null) {
            reply = answer(NOT_FOUND, "No such endpoint: " + path, null);
        } else if (!signatureValid(path, params)) {
            reply = answer(INVALID_SIGNATURE, "Invalid signature", null);
        } else {
            reply = route.handle(ex.getRequestMethod(), params);
        }
        byte[] body = new Gson().toJson(reply).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        System.out.println(ex.getRequestMethod() + " " + path + " " + params + " -> " + reply);
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        File file = new File(args.length > 1 ? args[1] : "stubs/apiserver/version.properties");
        ApiServer s = new ApiServer(port, file);
        SupportRoutes.install(s, new File("stubs/apiserver"), new File("target/apiserver-backups"));
        s.start();
        System.out.println("API stand-in on http://127.0.0.1:" + s.getPort() + " (version from " + file + ")");
    }
}
