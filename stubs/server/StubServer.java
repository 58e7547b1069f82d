// Stands in for the app maker's servers, which can't be had here: the company server (OSS token,
// update config, APK, model archives), the chat server (AI chat), the task server (transcription
// tasks), the Aliyun OSS object store (bucket objects, addressed path-style as /bucket/key, as the OSS
// SDK addresses an IP endpoint) and the LanZou file host pages. Every answer is computed from the
// requests: stored uploads, created tasks, the chat's messages. It does no real speech recognition and
// no AI: a task's transcript is measured from the stored audio (its loud stretches become the
// segments, speakers alternating), and the chat's answers are built from the document's own sentences.
// Run alone: java stubs/server/StubServer.java 8765 [version]; in tests: StubServer.start(port, version).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {

    // The model folders ProjectManager.isModelReady() checks, each with the file it checks.
    private static final Map<String, String> MODELS = Map.of(
            "sherpa-onnx-punct-ct-transformer-zh-en-vocab272727-2024-04-12", "model.onnx",
            "sherpa-onnx-streaming-zipformer-small-bilingual-zh-en-2023-02-16", "encoder-epoch-99-avg-1.onnx");

    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final int appVersion;
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final Map<String, String> fnPages = new ConcurrentHashMap<>();   // fn key -> APK name
    private final Map<String, Sign> signs = new ConcurrentHashMap<>();       // sign -> what the fn page issued
    private final Map<String, String> files = new ConcurrentHashMap<>();     // download token -> APK name
    private final Map<String, byte[]> archives = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();     // "METHOD path", in order

    private static final class StoredObject {
        final byte[] data;
        final String type;
        final String etag;

        StoredObject(byte[] data, String type, String etag) {
            this.data = data;
            this.type = type;
            this.etag = etag;
        }
    }

    // What one fn page issued for the ajaxm.php call.
    private static final class Sign {
        final String file;
        final String ajaxdata;
        final String websignkey;
        final String apk;

        Sign(String file, String ajaxdata, String websignkey, String apk) {
            this.file = file;
            this.ajaxdata = ajaxdata;
            this.websignkey = websignkey;
            this.apk = apk;
        }
    }

    private static final class Task {
        final String id;
        final String key;
        final Map<String, Object> result;   // null when the audio can't be read
        int polls;

        Task(String id, String key, Map<String, Object> result) {
            this.id = id;
            this.key = key;
            this.result = result;
        }
    }

    private StubServer(int port, int appVersion) throws IOException {
        this.appVersion = appVersion;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static StubServer start(int port, int appVersion) throws IOException {
        return new StubServer(port, appVersion);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    // The requests received so far, as "METHOD path", for tests that check what the app sent.
    public List<String> received() {
        return received;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 2;
        StubServer server = start(port, version);
        System.out.println("stub server at " + server.url() + ", app version " + version);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        received.add(method + " " + path);
        try {
            // Object requests other than a PUT, or a GET of a stored path, reach the plain-text
            // 404 at the end, while OSS serves them: DELETE answers 204, HEAD answers the object's
            // headers and multipart uploads start with a POST. A missing key also gets that
            // plain-text 404 here, where OSS sends a 404 with an XML NoSuchKey error body.
            if (path.equals("/api/createToken") && method.equals("GET")) createToken(ex);
            else if (path.equals("/api/chatCreate") && method.equals("POST")) chatCreate(ex);
            else if (path.equals("/api/chatQuestion") && method.equals("POST")) chatQuestion(ex);
            else if (path.equals("/api/chat") && method.equals("POST")) chat(ex);
            else if (path.equals("/asr/createTask") && method.equals("POST")) createTask(ex);
            else if (path.equals("/asr/taskState") && method.equals("POST")) taskState(ex);
            else if (path.equals("/asr/taskQuery") && method.equals("GET")) taskQuery(ex);
            else if (path.equals("/app/config") && method.equals("GET")) appConfig(ex);
            else if (path.equals("/app/web") && method.equals("GET")) webPage(ex);
            else if (path.startsWith("/app/apk/") && method.equals("GET")) apk(ex, path.substring(9));
            else if (path.startsWith("/model/") && path.endsWith(".zip") && method.equals("GET")) model(ex, path.substring(7, path.length() - 4));
            else if (path.startsWith("/lanzou/") && method.equals("GET")) sharePage(ex, path.substring(8));
            else if (path.equals("/fn") && method.equals("GET")) fnPage(ex);
            else if (path.equals("/ajaxm.php") && method.equals("POST")) ajaxm(ex);
            else if (path.equals("/file/") && method.equals("GET")) fileRedirect(ex);
            else if (method.equals("PUT")) putObject(ex, path);
            else if (method.equals("GET") && objects.containsKey(path)) getObject(ex, path);
            else send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void log(HttpExchange ex, int status) {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        log(ex, status);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void sendJson(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    // The address the client reached this server by, for the links the answers carry.
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? url() : "http://" + host;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- token and object store

    // STS-like credentials, fresh on each call, valid for an hour.
    private void createToken(HttpExchange ex) throws IOException {
        String expiration = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString();
        sendJson(ex, map("code", 200, "msg", "ok", "data", map(
                "AccessKeyId", "STS." + randomText(ALNUM, 24),
                "AccessKeySecret", randomText(ALNUM, 40),
                "SecurityToken", randomText(ALNUM + "+/", 120),
                "Expiration", expiration)));
    }

    /**
     * Stores any PUT at its path without reading the Authorization, security token or Content-MD5
     * headers, and without needing the bucket to exist. OSS refuses a mismatched signature with
     * 403, a mismatched digest with 400 and a missing bucket with 404 NoSuchBucket.
     */
    private void putObject(HttpExchange ex, String path) throws IOException {
        byte[] data = ex.getRequestBody().readAllBytes();
        String etag = hex(digest("MD5", data));
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        objects.put(path, new StoredObject(data, type == null ? "application/octet-stream" : type, etag));
        ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", randomText("0123456789ABCDEF", 24));
        send(ex, 200, null, new byte[0]);
    }

    /**
     * Always sends the whole object with 200 and ignores any Range header, where OSS answers a
     * satisfiable range with 206 and only those bytes.
     */
    private void getObject(HttpExchange ex, String path) throws IOException {
        StoredObject object = objects.get(path);
        ex.getResponseHeaders().set("ETag", "\"" + object.etag + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", randomText("0123456789ABCDEF", 24));
        send(ex, 200, object.type, object.data);
    }

    // The task server gets the object key the upload answered; the store keeps /bucket/key.
    private String findObject(String audioUrl) {
        String key = audioUrl.replaceFirst("^https?://[^/]+", "");
        if (!key.startsWith("/")) key = "/" + key;
        for (String path : objects.keySet()) {
            if (path.equals(key) || path.endsWith(key)) return path;
        }
        return null;
    }

    // ---------------------------------------------------------------- transcription tasks

    private void createTask(HttpExchange ex) throws IOException {
        Object audioUrl = ((Map<?, ?>) Json.parse(body(ex))).get("audioUrl");
        String path = audioUrl instanceof String ? findObject((String) audioUrl) : null;
        if (path == null) {
            sendJson(ex, map("code", 404, "msg", "no uploaded object " + audioUrl));
            return;
        }
        String id = randomText("0123456789abcdef", 32);
        tasks.put(id, new Task(id, path, Transcript.of(objects.get(path).data)));
        sendJson(ex, map("code", 200, "msg", "ok", "data", map("taskId", id)));
    }

    // Each poll moves a task on: the first answers 1 (running), later ones 2 (done), or 3 (failed)
    // when the stored file is no audio this server can read.
    private Map<String, Object> poll(String id) {
        Task task = tasks.get(id);
        if (task == null) return map("taskId", id, "state", 3, "msg", "no such task");
        int state;
        synchronized (task) {
            task.polls++;
            state = task.polls < 2 ? 1 : task.result == null ? 3 : 2;
        }
        Map<String, Object> entry = map("taskId", id, "state", state);
        if (state == 2) entry.put("result", task.result);
        return entry;
    }

    private void taskState(HttpExchange ex) throws IOException {
        Object ids = ((Map<?, ?>) Json.parse(body(ex))).get("tasks");
        List<Object> data = new ArrayList<>();
        for (String id : String.valueOf(ids).split(",")) {
            if (!id.isBlank()) data.add(poll(id.trim()));
        }
        sendJson(ex, map("code", 200, "msg", "ok", "data", data));
    }

    private void taskQuery(HttpExchange ex) throws IOException {
        String id = query(ex.getRequestURI().getRawQuery()).get("taskId");
        if (id == null || !tasks.containsKey(id)) {
            sendJson(ex, map("code", 404, "msg", "no such task " + id));
            return;
        }
        sendJson(ex, map("code", 200, "msg", "ok", "data", poll(id)));
    }

    // ---------------------------------------------------------------- update check and APK

    private String apkName() {
        return "app-" + appVersion + ".apk";
    }

    private String versionName() {
        return appVersion + ".0";
    }

    private void appConfig(HttpExchange ex) throws IOException {
        String raw = query(ex.getRequestURI().getRawQuery()).get("version");
        int version;
        try {
            version = Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain; charset=utf-8", ("bad version " + raw).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = base(ex);
        boolean needUpdate = appVersion > version;
        // A client one version behind may put the update off; one further behind must update.
        boolean cancel = appVersion - version <= 1;
        String message = needUpdate
                ? "当前版本 " + version + "，最新版本 " + appVersion + "（" + versionName() + "），安装包 " + apk().length + " 字节。"
                : "已是最新版本 " + version + "。";
        String share = Integer.toHexString(apkName().hashCode() & 0x7fffffff);
        sendJson(ex, map(
                "version", appVersion,
                "versionName", versionName(),
                "needUpdate", needUpdate,
                "cancel", cancel,
                "message", message,
                "webUrl", base + "/app/web",
                "download", map("lanzou", base + "/lanzou/i" + share, "url", base + "/app/apk/" + apkName()),
                "config", map()));
    }

    private void webPage(HttpExchange ex) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>版本 " + versionName() + "</title></head><body>"
                + "<h1>版本 " + versionName() + "</h1><p><a href=\"/app/apk/" + apkName() + "\">下载安装包</a>（"
                + apk().length + " 字节）</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void apk(HttpExchange ex, String name) throws IOException {
        if (!name.equals(apkName())) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/vnd.android.package-archive", apk());
    }

    // A small zip in the APK's layout, the same bytes for the same version.
    private byte[] apk() {
        return archives.computeIfAbsent("apk", k -> {
            String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                    + "    package=\"com.garrodex.xq.pusher2\"\n"
                    + "    android:versionCode=\"" + appVersion + "\"\n"
                    + "    android:versionName=\"" + versionName() + "\" />\n";
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("AndroidManifest.xml", manifest.getBytes(StandardCharsets.UTF_8));
            entries.put("META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\nImplementation-Version: " + versionName() + "\n").getBytes(StandardCharsets.UTF_8));
            entries.put("assets/padding.bin", pseudoRandom("apk-" + appVersion, 64 * 1024));
            return zip(entries);
        });
    }

    private static byte[] pseudoRandom(String seed, int length) {
        byte[] data = new byte[length];
        new Random(seed.hashCode()).nextBytes(data);
        return data;
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTimeLocal(LocalDateTime.of(2024, 1, 1, 0, 0));
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- model archives

    // The archive holds the model's folder with the file isModelReady checks (deterministic bytes).
    private void model(HttpExchange ex, String name) throws IOException {
        String file = MODELS.get(name);
        if (file == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such model " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] archive = archives.computeIfAbsent("model/" + name, k -> {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put(name + "/", new byte[0]);
            entries.put(name + "/" + file, pseudoRandom(name + "/" + file, 256 * 1024));
            return zip(entries);
        });
        send(ex, 200, "application/zip", archive);
    }

    // ---------------------------------------------------------------- LanZou pages

    // Share page: its iframe names the fn page.
    private void sharePage(HttpExchange ex, String share) throws IOException {
        String expected = "i" + Integer.toHexString(apkName().hashCode() & 0x7fffffff);
        if (!share.equals(expected)) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>文件取消分享了</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String fnKey = randomText(ALNUM, 40);
        fnPages.put(fnKey, apkName());
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + apkName() + "</title></head><body>\n"
                + "<div class=\"b\">" + apkName() + "</div>\n"
                + "<div class=\"n_filesize\">大小：" + apk().length + " B</div>\n"
                + "<iframe class=\"ifr2\" name=\"" + share + "\" src=\"/fn?" + fnKey + "\" frameborder=\"0\" scrolling=\"no\"></iframe>\n"
                + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // fn page: a script carrying the ajaxm.php action, ajaxdata, sign and the websignkey variable.
    private void fnPage(HttpExchange ex) throws IOException {
        String fnKey = ex.getRequestURI().getRawQuery();
        String apk = fnKey == null ? null : fnPages.get(fnKey);
        if (apk == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>页面已失效</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String file = String.valueOf(Math.abs((long) fnKey.hashCode()));
        String ajaxdata = randomText(ALNUM, 5);
        String sign = randomText(ALNUM, 60);
        String websignkey = randomText(ALNUM, 4);
        String variable = randomText("abcdefghijklmnopqrstuvwxyz", 8);
        signs.put(sign, new Sign(file, ajaxdata, websignkey, apk));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>\n"
                + "<div id=\"tourl\"></div>\n<script type=\"text/javascript\">\n"
                + "var ajaxdata = '" + ajaxdata + "';\n"
                + "var " + variable + " = '" + websignkey + "';\n"
                + "function down_p(){\n"
                + "    $.ajax({\n"
                + "        type : 'post',\n"
                + "        url : '/ajaxm.php?file=" + file + "',\n"
                + "        data : { 'action':'downprocess','signs':ajaxdata,'sign':'" + sign + "','websign':'','websignkey':" + variable + ",'ves':1,'kd':1 },\n"
                + "        dataType : 'json',\n"
                + "    });\n"
                + "}\n</script>\n</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ajaxm.php: checks the values the fn page issued and answers the file's host and token.
    private void ajaxm(HttpExchange ex) throws IOException {
        String file = query(ex.getRequestURI().getRawQuery()).get("file");
        Map<String, String> form = query(body(ex));
        Sign sign = signs.get(form.getOrDefault("sign", ""));
        if (sign == null || !sign.file.equals(file) || !"downprocess".equals(form.get("action"))
                || !sign.ajaxdata.equals(form.get("signs")) || !sign.websignkey.equals(form.get("websignkey"))) {
            sendJson(ex, map("zt", 0, "inf", "sign error"));
            return;
        }
        String token = randomText(ALNUM, 48);
        files.put(token, sign.apk);
        sendJson(ex, map("zt", 1, "dom", base(ex), "url", "?" + token, "inf", 0));
    }

    // /file/?token: redirects to the file itself.
    private void fileRedirect(HttpExchange ex) throws IOException {
        String token = ex.getRequestURI().getRawQuery();
        String apk = token == null ? null : files.get(token);
        if (apk == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Location", base(ex) + "/app/apk/" + apk);
        send(ex, 302, null, new byte[0]);
    }

    // ---------------------------------------------------------------- chat

    private static String lastUser(List<?> messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Map<?, ?> m = (Map<?, ?>) messages.get(i);
            if ("user".equals(m.get("role"))) return String.valueOf(m.get("content"));
        }
        return "";
    }

    // The answer to a chat request, computed from its prompt and messages; null when there is
    // nothing to answer from.
    private static String reply(String prompt, List<?> messages) {
        String last = lastUser(messages);
        if (prompt.contains("思维导图")) return Text.outline(last);
        int open = prompt.indexOf("\"\"\"");
        int close = prompt.lastIndexOf("\"\"\"");
        if (open >= 0 && close > open) return Text.answer(last, prompt.substring(open + 3, close));
        if (prompt.contains("总结") || prompt.contains("概要") || prompt.contains("摘要")) return Text.summary(last);
        StringBuilder doc = new StringBuilder(prompt);
        for (int i = 0; i < messages.size() - 1; i++) doc.append('\n').append(((Map<?, ?>) messages.get(i)).get("content"));
        return Text.answer(last, doc.toString());
    }

    private void chatCreate(HttpExchange ex) throws IOException {
        Map<?, ?> request = (Map<?, ?>) Json.parse(body(ex));
        Object prompt = request.get("prompt");
        String answer = reply(prompt == null ? "" : prompt.toString(), (List<?>) request.get("messages"));
        if (answer == null) sendJson(ex, map("code", 400, "msg", "文档为空"));
        else sendJson(ex, map("code", 200, "msg", "ok", "answer", answer));
    }

    private void chatQuestion(HttpExchange ex) throws IOException {
        Object question = ((Map<?, ?>) Json.parse(body(ex))).get("question");
        List<String> questions = Text.questions(question == null ? "" : question.toString());
        if (questions == null) sendJson(ex, map("code", 400, "msg", "文档为空"));
        else sendJson(ex, map("code", 200, "msg", "ok", "data", questions));
    }

    // Streams the answer as "data: " lines, a few characters each, then [DONE].
    private void chat(HttpExchange ex) throws IOException {
        Map<?, ?> request = (Map<?, ?>) Json.parse(body(ex));
        Object prompt = request.get("prompt");
        String answer = reply(prompt == null ? "" : prompt.toString(), (List<?>) request.get("messages"));
        if (answer == null) {
            send(ex, 400, "text/plain; charset=utf-8", "文档为空".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        log(ex, 200);
        OutputStream out = ex.getResponseBody();
        int[] points = answer.codePoints().toArray();
        try {
            for (int i = 0; i < points.length; i += 6) {
                String piece = new String(points, i, Math.min(6, points.length - i));
                out.write(("data: " + Json.write(map("content", piece)) + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(40);
            }
            out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (IOException | InterruptedException e) {
            // The client stopped reading (a cancelled chat); nothing more to send.
        }
    }

    // ---------------------------------------------------------------- text tools for the chat

    static final class Text {
        static List<String> sentences(String doc) {
            List<String> list = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < doc.length(); i++) {
                char c = doc.charAt(i);
                if (c != '\n' && c != '\r') sb.append(c);
                boolean end = "。！？!?；;\n".indexOf(c) >= 0 || (c == '.' && (i + 1 == doc.length() || Character.isWhitespace(doc.charAt(i + 1))));
                if (end) {
                    if (!sb.toString().isBlank()) list.add(sb.toString().trim());
                    sb.setLength(0);
                }
            }
            if (!sb.toString().isBlank()) list.add(sb.toString().trim());
            return list;
        }

        static String bare(String sentence, int max) {
            String s = sentence.replaceAll("[。！？!?；;.,，、：:\\s]+$", "");
            return s.codePointCount(0, s.length()) <= max ? s : s.substring(0, s.offsetByCodePoints(0, max)) + "…";
        }

        // Words of a text: pairs of neighbouring CJK characters and lower-case Latin words or numbers.
        static Set<String> words(String text) {
            Set<String> set = new LinkedHashSet<>();
            for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                if (w.isEmpty()) continue;
                if (w.codePoints().allMatch(cp -> Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN)) {
                    int[] cps = w.codePoints().toArray();
                    for (int i = 0; i + 1 < cps.length; i++) set.add(new String(cps, i, 2));
                } else if (w.length() >= 2 || Character.isDigit(w.charAt(0))) {
                    set.add(w);
                }
            }
            return set;
        }

        static String summary(String doc) {
            List<String> list = sentences(doc);
            if (list.isEmpty()) return null;
            return "概要：" + String.join("", list.subList(0, Math.min(3, list.size())))
                    + "（全文共" + list.size() + "句，以上为开头" + Math.min(3, list.size()) + "句。）";
        }

        static List<String> questions(String doc) {
            List<String> list = sentences(doc);
            if (list.isEmpty()) return null;
            int n = list.size();
            String[] templates = {"“%s”具体指什么？", "关于“%s”，还有哪些细节？", "“%s”之后有什么安排？"};
            int[] picks = {0, n / 2, n - 1};
            List<String> out = new ArrayList<>();
            for (int i = 0; i < 3; i++) out.add(String.format(templates[i], bare(list.get(picks[i]), 20)));
            return out;
        }

        // The document's sentences sharing the most words with the question, in document order.
        static String answer(String question, String doc) {
            List<String> list = sentences(doc);
            Set<String> asked = words(question);
            List<int[]> scored = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Set<String> shared = new HashSet<>(words(list.get(i)));
                shared.retainAll(asked);
                if (!shared.isEmpty()) scored.add(new int[]{i, shared.size()});
            }
            if (scored.isEmpty()) {
                return "文档中没有与“" + bare(question, 30) + "”相关的语句，这个问题无法从文档回答；该信息不是来自文档。";
            }
            // At most three, each sharing at least half as many words as the best one.
            int best = scored.stream().mapToInt(t -> t[1]).max().getAsInt();
            scored.sort((a, b) -> b[1] != a[1] ? b[1] - a[1] : a[0] - b[0]);
            List<int[]> top = new ArrayList<>();
            for (int[] t : scored) if (top.size() < 3 && t[1] * 2 >= best) top.add(t);
            top.sort((a, b) -> a[0] - b[0]);
            StringBuilder sb = new StringBuilder();
            for (int[] t : top) sb.append(list.get(t[0]));
            return sb.toString();
        }

        // A markdown outline: the first sentence is the root, each further sentence (up to 12) a
        // branch named by its first clause, with its other clauses as leaves.
        static String outline(String doc) {
            List<String> list = sentences(doc);
            if (list.isEmpty()) return null;
            StringBuilder sb = new StringBuilder("```markdown\n# ").append(bare(list.get(0), 20)).append('\n');
            for (String sentence : list.subList(1, Math.min(13, list.size()))) {
                String[] clauses = bare(sentence, 200).split("[，、：]|,\\s*");
                sb.append("## ").append(bare(clauses[0], 20)).append('\n');
                for (int j = 1; j < clauses.length; j++) {
                    if (!clauses[j].isBlank()) sb.append("- ").append(bare(clauses[j].trim(), 30)).append('\n');
                }
            }
            return sb.append("```").toString();
        }
    }

    // ---------------------------------------------------------------- transcript from audio

    static final class Transcript {
        private static final double FRAME = 0.1;           // seconds per loudness frame
        private static final int MERGE_GAP = 5;            // frames of quiet inside one segment
        private static final int MIN_FRAMES = 2;           // shortest segment
        private static final int MAX_FRAMES = 150;         // longest segment, 15 s

        // The result block of a finished task, or null when the bytes are no readable audio.
        static Map<String, Object> of(byte[] data) {
            Pcm pcm = Pcm.read(data);
            if (pcm == null) return null;
            double[] rms = pcm.frameRms(FRAME);
            double peak = 0;
            for (double r : rms) peak = Math.max(peak, r);
            double threshold = Math.max(0.01, peak * 0.1);

            // [first frame, end frame, speaker]: each pause hands over to the other speaker; a long
            // stretch is cut into pieces of one speaker.
            List<int[]> stretches = new ArrayList<>();
            int start = -1, quiet = 0, turn = 0;
            for (int i = 0; i <= rms.length; i++) {
                boolean loud = i < rms.length && rms[i] >= threshold;
                if (loud) {
                    if (start < 0) start = i;
                    quiet = 0;
                } else if (start >= 0 && (++quiet > MERGE_GAP || i == rms.length)) {
                    int end = i - quiet + 1;
                    if (end - start >= MIN_FRAMES) {
                        for (int s = start; s < end; s += MAX_FRAMES) stretches.add(new int[]{s, Math.min(end, s + MAX_FRAMES), turn % 2});
                        turn++;
                    }
                    start = -1;
                    quiet = 0;
                }
            }

            double duration = pcm.seconds();
            List<Object> texts = new ArrayList<>();
            double[] spoken = new double[2];
            int[] count = new int[2];
            int longest = -1;
            for (int n = 0; n < stretches.size(); n++) {
                int[] st = stretches.get(n);
                int speaker = st[2];
                double from = st[0] * FRAME, to = Math.min(duration, st[1] * FRAME);
                double loudest = 0;
                int loudestFrame = st[0];
                double sum = 0;
                for (int f = st[0]; f < st[1]; f++) {
                    sum += rms[f];
                    if (rms[f] > loudest) {
                        loudest = rms[f];
                        loudestFrame = f;
                    }
                }
                spoken[speaker] += to - from;
                count[speaker]++;
                if (longest < 0 || st[1] - st[0] > stretches.get(longest)[1] - stretches.get(longest)[0]) longest = n;
                Map<String, Object> sentences = new LinkedHashMap<>();
                sentences.put("0", "第" + (n + 1) + "段发言，从" + clock(from) + "到" + clock(to) + "，共" + oneDecimal(to - from) + "秒。");
                sentences.put("1", "平均音量" + db(sum / (st[1] - st[0])) + "分贝，最响处在" + clock(loudestFrame * FRAME) + "。");
                texts.add(map("spkId", speaker, "start", (int) Math.round(from * 1000), "end", (int) Math.round(to * 1000), "texts", sentences));
            }

            int speakers = Math.min(2, turn);
            List<Object> lines = new ArrayList<>();
            lines.add("音频时长" + clock(duration) + "，共" + stretches.size() + "段发言、" + speakers + "位发言人。");
            for (int s = 0; s < speakers; s++) {
                lines.add("发言人" + (s + 1) + "发言" + count[s] + "段，合计" + oneDecimal(spoken[s]) + "秒。");
            }
            if (longest >= 0) {
                int[] st = stretches.get(longest);
                lines.add("最长的一段从" + clock(st[0] * FRAME) + "开始，持续" + oneDecimal((st[1] - st[0]) * FRAME) + "秒。");
            }
            double silence = duration <= 0 ? 0 : Math.max(0, 1 - (spoken[0] + spoken[1]) / duration);
            lines.add("无声部分约占" + Math.round(silence * 100) + "%。");

            List<Object> tags = new ArrayList<>();
            tags.add("时长" + clock(duration));
            tags.add(stretches.size() + "段发言");
            tags.add(speakers + "位发言人");
            tags.add(pcm.rate + "Hz");
            tags.add(pcm.channels == 1 ? "单声道" : pcm.channels + "声道");

            String title = stretches.isEmpty() ? "无声录音 " + clock(duration) : "录音 " + clock(duration) + " · " + stretches.size() + "段发言";
            return map("title", title, "texts", texts, "lines", lines, "tags", tags);
        }

        static String clock(double seconds) {
            long s = (long) Math.floor(seconds);
            return String.format("%02d:%02d", s / 60, s % 60);
        }

        static String oneDecimal(double v) {
            return String.format(Locale.ROOT, "%.1f", v);
        }

        static String db(double rms) {
            return String.valueOf(Math.round(20 * Math.log10(Math.max(rms, 1e-6))));
        }
    }

    // Mono samples (-1..1) of a PCM WAV file, or of what javax.sound reads (AIFF, AU).
    static final class Pcm {
        final float[] samples;
        final int rate;
        final int channels;

        Pcm(float[] samples, int rate, int channels) {
            this.samples = samples;
            this.rate = rate;
            this.channels = channels;
        }

        double seconds() {
            return (double) samples.length / rate;
        }

        double[] frameRms(double frameSeconds) {
            int size = Math.max(1, (int) (rate * frameSeconds));
            double[] rms = new double[(samples.length + size - 1) / size];
            for (int f = 0; f < rms.length; f++) {
                double sum = 0;
                int end = Math.min(samples.length, (f + 1) * size);
                for (int i = f * size; i < end; i++) sum += samples[i] * samples[i];
                rms[f] = Math.sqrt(sum / (end - f * size));
            }
            return rms;
        }

        static Pcm read(byte[] data) {
            Pcm wav = readWav(data);
            if (wav != null) return wav;
            try (AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data))) {
                AudioFormat f = in.getFormat();
                AudioFormat target = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
                byte[] pcm = AudioSystem.getAudioInputStream(target, in).readAllBytes();
                return fromPcm(pcm, 0, pcm.length, (int) f.getSampleRate(), f.getChannels(), 16);
            } catch (Exception e) {
                return null;
            }
        }

        // RIFF/WAVE with integer PCM; a data size of 0 or past the end means "to the end of the file",
        // as a recording whose header was written before its length was known.
        static Pcm readWav(byte[] data) {
            if (data.length < 12 || !new String(data, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                    || !new String(data, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) return null;
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int format = -1, channels = 0, rate = 0, bits = 0;
            int pos = 12;
            while (pos + 8 <= data.length) {
                String id = new String(data, pos, 4, StandardCharsets.US_ASCII);
                long size = buf.getInt(pos + 4) & 0xffffffffL;
                int body = pos + 8;
                if (id.equals("fmt ") && body + 16 <= data.length) {
                    format = buf.getShort(body) & 0xffff;
                    channels = buf.getShort(body + 2);
                    rate = buf.getInt(body + 4);
                    bits = buf.getShort(body + 14);
                } else if (id.equals("data")) {
                    if ((format != 1 && format != 0xFFFE) || channels <= 0 || rate <= 0 || bits % 8 != 0 || bits == 0) return null;
                    long end = size == 0 || body + size > data.length ? data.length : body + size;
                    return fromPcm(data, body, (int) end, rate, channels, bits);
                }
                pos = (int) Math.min(Integer.MAX_VALUE, body + size + (size & 1));
            }
            return null;
        }

        static Pcm fromPcm(byte[] data, int from, int to, int rate, int channels, int bits) {
            int bytes = bits / 8;
            int frames = (to - from) / (bytes * channels);
            float[] samples = new float[frames];
            double scale = Math.pow(2, bits - 1);
            for (int f = 0; f < frames; f++) {
                double sum = 0;
                for (int c = 0; c < channels; c++) {
                    int at = from + (f * channels + c) * bytes;
                    long v;
                    if (bits == 8) {
                        v = (data[at] & 0xff) - 128;
                    } else {
                        v = 0;
                        for (int b = 0; b < bytes; b++) v |= (long) (data[at + b] & 0xff) << (8 * b);
                        v = (v << (64 - bits)) >> (64 - bits);
                    }
                    sum += v / scale;
                }
                samples[f] = (float) (sum / channels);
            }
            return new Pcm(samples, rate, channels);
        }
    }

    // ---------------------------------------------------------------- minimal JSON

    static final class Json {
        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof String) {
                sb.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c == '\r') sb.append("\\r");
                    else if (c == '\t') sb.append("\\t");
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else if (v instanceof Map) {
                Map<?, ?> m = (Map<?, ?>) v;
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List) {
                List<?> l = (List<?>) v;
                sb.append('[');
                for (int i = 0; i < l.size(); i++) {
                    if (i > 0) sb.append(',');
                    write(sb, l.get(i));
                }
                sb.append(']');
            } else {
                sb.append(v);   // numbers and booleans
            }
        }

        static Object parse(String text) {
            Parser p = new Parser(text);
            Object v = p.value();
            p.space();
            if (p.pos != text.length()) throw new IllegalArgumentException("trailing text at " + p.pos);
            return v;
        }

        private static final class Parser {
            final String s;
            int pos;

            Parser(String s) {
                this.s = s;
            }

            void space() {
                while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
            }

            Object value() {
                space();
                if (pos >= s.length()) throw new IllegalArgumentException("unexpected end");
                char c = s.charAt(pos);
                if (c == '{') {
                    pos++;
                    Map<String, Object> m = new LinkedHashMap<>();
                    space();
                    if (s.charAt(pos) == '}') {
                        pos++;
                        return m;
                    }
                    while (true) {
                        space();
                        String key = string();
                        space();
                        expect(':');
                        m.put(key, value());
                        space();
                        if (s.charAt(pos) == ',') pos++;
                        else {
                            expect('}');
                            return m;
                        }
                    }
                }
                if (c == '[') {
                    pos++;
                    List<Object> l = new ArrayList<>();
                    space();
                    if (s.charAt(pos) == ']') {
                        pos++;
                        return l;
                    }
                    while (true) {
                        l.add(value());
                        space();
                        if (s.charAt(pos) == ',') pos++;
                        else {
                            expect(']');
                            return l;
                        }
                    }
                }
                if (c == '"') return string();
                if (s.startsWith("true", pos)) {
                    pos += 4;
                    return true;
                }
                if (s.startsWith("false", pos)) {
                    pos += 5;
                    return false;
                }
                if (s.startsWith("null", pos)) {
                    pos += 4;
                    return null;
                }
                int start = pos;
                while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
                if (start == pos) throw new IllegalArgumentException("unexpected '" + c + "' at " + pos);
                String num = s.substring(start, pos);
                if (num.matches("-?\\d+")) return Long.parseLong(num);
                return Double.parseDouble(num);
            }

            void expect(char c) {
                if (pos >= s.length() || s.charAt(pos) != c) throw new IllegalArgumentException("expected '" + c + "' at " + pos);
                pos++;
            }

            String string() {
                expect('"');
                StringBuilder sb = new StringBuilder();
                while (true) {
                    char c = s.charAt(pos++);
                    if (c == '"') return sb.toString();
                    if (c != '\\') {
                        sb.append(c);
                        continue;
                    }
                    char e = s.charAt(pos++);
                    if (e == 'n') sb.append('\n');
                    else if (e == 'r') sb.append('\r');
                    else if (e == 't') sb.append('\t');
                    else if (e == 'b') sb.append('\b');
                    else if (e == 'f') sb.append('\f');
                    else if (e == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                    } else sb.append(e);
                }
            }
        }
    }
}
