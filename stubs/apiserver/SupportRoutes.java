/*
 * The support screens' part of the API stand-in (stubs/apiserver/ApiServer): payment orders, which
 * are never paid; the WeChat account's settings and the maker's app list, read from the data
 * folder's gzh.json and apps.json; cloud backups, kept for real as files in a backup folder; and
 * analytics events, kept and printed.
 *
 * Installed by ApiServer.main with the data folder stubs/apiserver and the backup folder
 * target/apiserver-backups.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SupportRoutes {
    /** The price every order asks, in cents. */
    public static final int PRICE = 1800;

    private final File dataDir;
    private final File backupDir;
    private final String baseUrl;
    private final AtomicInteger orders = new AtomicInteger();
    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());

    private SupportRoutes(File dataDir, File backupDir, String baseUrl) {
        this.dataDir = dataDir;
        this.backupDir = backupDir;
        this.baseUrl = baseUrl;
        backupDir.mkdirs();
    }

    public static SupportRoutes install(ApiServer server, File dataDir, File backupDir) {
        SupportRoutes r = new SupportRoutes(dataDir, backupDir, "http://127.0.0.1:" + server.getPort());
        for (String path : new String[]{"/api/pay/qr", "/api/pay/qr_alt", "/api/pay/contact/qr", "/api/pay/contact/qr_alt"}) {
            server.route(path, (m, p) -> r.payInfo(r.qrOrder()));
        }
        for (String path : new String[]{"/api/pay/h5", "/api/pay/contact/wechat"}) {
            server.route(path, (m, p) -> r.payInfo(r.h5Order()));
        }
        for (String path : new String[]{"/api/pay/apay", "/api/pay/contact/apay"}) {
            server.route(path, (m, p) -> r.payInfo(r.apayOrder()));
        }
        server.route("/api/app/gzh", (m, p) -> r.dataFile("gzh", "gzh.json"));
        server.route("/api/app/list", (m, p) -> r.dataFile("apps", "apps.json"));
        server.route("/api/backup/upload", (m, p) -> r.upload(p.get("comment"), p.get("content")));
        server.route("/api/backup/list", (m, p) -> r.list());
        server.route("/api/backup/get", (m, p) -> r.get(p.get("bkid")));
        server.route("/api/backup/delete", (m, p) -> r.delete(p.get("bkids")));
        server.route("/api/stats", (m, p) -> r.stats(p.get("events")));
        return r;
    }

    /** The analytics events received so far. */
    public List<JsonObject> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private JsonObject payInfo(JsonObject order) {
        JsonObject data = new JsonObject();
        data.add("pay_info", order);
        return ApiServer.answer(ApiServer.OK, "", data);
    }

    private JsonObject qrOrder() {
        JsonObject o = new JsonObject();
        o.addProperty("qrContent", baseUrl + "/web/pay/order" + orders.incrementAndGet());
        o.addProperty("needPayAmount", PRICE);
        o.addProperty("supportSaveQr", true);
        o.addProperty("timeout", 300);
        return o;
    }

    private JsonObject h5Order() {
        JsonObject o = new JsonObject();
        o.addProperty("url", baseUrl + "/web/pay/order" + orders.incrementAndGet());
        o.addProperty("needPayAmount", PRICE);
        return o;
    }

    /** The pay SDK's stand-in (com.alipay.sdk.app.PayTask) is on the app's class path. */
    private JsonObject apayOrder() {
        JsonObject o = new JsonObject();
        o.addProperty("asdk", baseUrl + "/web/aipsd.jar");
        o.addProperty("order", "order" + orders.incrementAndGet());
        o.addProperty("mName", "payV2");
        o.addProperty("cName", "com.alipay.sdk.app.PayTask");
        o.addProperty("needPayAmount", PRICE);
        return o;
    }

    private JsonObject dataFile(String name, String file) throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8);
        JsonObject data = new JsonObject();
        data.add(name, JsonParser.parseString(json));
        return ApiServer.answer(ApiServer.OK, "", data);
    }

    /** A backup is the file backupDir/<id>.bk holding the archive, beside <id>.txt holding its note. */
    private synchronized JsonObject upload(String comment, String content) throws IOException {
        if (content == null || content.isEmpty()) {
            return ApiServer.answer(ApiServer.REFUSED, "Empty backup", null);
        }
        long id = 1;
        for (long known : ids()) {
            id = Math.max(id, known + 1);
        }
        Files.write(new File(backupDir, id + ".bk").toPath(), content.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(backupDir, id + ".txt").toPath(), (comment == null ? "" : comment).getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return ApiServer.answer(ApiServer.OK, "", data);
    }

    private JsonObject list() throws IOException {
        JsonArray items = new JsonArray();
        for (long id : ids()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("comment", new String(Files.readAllBytes(new File(backupDir, id + ".txt").toPath()), StandardCharsets.UTF_8));
            item.addProperty("createTime", new File(backupDir, id + ".bk").lastModified());
            items.add(item);
        }
        return ApiServer.answer(ApiServer.OK, "", items);
    }

    private JsonObject get(String bkid) throws IOException {
        File file = new File(backupDir, bkid + ".bk");
        if (bkid == null || !bkid.matches("\\d+") || !file.exists()) {
            return ApiServer.answer(ApiServer.NOT_FOUND, "No such backup", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", Long.parseLong(bkid));
        data.addProperty("url", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        return ApiServer.answer(ApiServer.OK, "", data);
    }

    private synchronized JsonObject delete(String bkids) {
        for (String id : bkids == null ? new String[0] : bkids.split(",")) {
            if (id.matches("\\d+")) {
                new File(backupDir, id + ".bk").delete();
                new File(backupDir, id + ".txt").delete();
            }
        }
        return ApiServer.answer(ApiServer.OK, "", null);
    }

    private List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        String[] names = backupDir.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d+\\.bk")) {
                ids.add(Long.parseLong(name.substring(0, name.length() - 3)));
            }
        }
        Collections.sort(ids);
        return ids;
    }

    private JsonObject stats(String json) {
        if (json != null) {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                events.add(e.getAsJsonObject());
                System.out.println("event " + e);
            }
        }
        return ApiServer.answer(ApiServer.OK, "", null);
    }
}
