// A stand-in of the app's REST server and OSS object store, for tests and the start; not the real
// server. It answers the POST endpoints of CommonRequest from in-memory data, takes OSS PUT
// uploads, and serves uploaded files and a few small pages back over GET, all on 127.0.0.1.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    interface Handler { Object handle(Req r) throws Req.Fail; }

    private record Route(boolean needsUser, Handler handler) { }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final String BUCKET = "huiwei-homework";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    final Store store = new Store();
    final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final ClassApi classApi;
    private HttpServer http;
    private ExecutorService pool;

    public StandInServer() {
        new AccountApi(this).register();
        classApi = new ClassApi(this);
        classApi.register();
        new HomeworkApi(this, classApi).register();
    }

    void on(String path, boolean needsUser, Handler handler) { routes.put(path, new Route(needsUser, handler)); }

    // ---- lifecycle -------------------------------------------------------------------------

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        System.out.println("[stand-in] listening on " + baseUrl());
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    /**
     * The OSS SDK reaches this server by name, as a custom domain (PUT /<objectKey>): with an IP
     * endpoint it would need a Host header setting that the app does not make.
     */
    public String ossEndpoint() { return "http://localhost:" + http.getAddress().getPort(); }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = new StandInServer();
        server.start();
        Thread.currentThread().join();
    }

    // ---- what tests and the start call -----------------------------------------------------

    /** The most recent SMS code sent to that mobile, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) { return store.smsCodes.get(mobile); }
    }

    public void addTeacher(String mobile, String password, String nickName) {
        synchronized (store) {
            if (store.teacherByMobile(mobile) != null) throw new IllegalArgumentException("mobile in use: " + mobile);
            store.addTeacher(mobile, password, nickName);
        }
    }

    /** A student (from the seed, or created by that name) joins the class with this keyId. */
    public void joinClass(String classKeyId, String studentName) {
        synchronized (store) {
            Store.ClassCourse c = store.classes.get(classKeyId);
            if (c == null) throw new IllegalArgumentException("no class " + classKeyId);
            Store.Student s = store.studentByName(studentName);
            if (!c.members.contains(s.keyId)) c.members.add(s.keyId);
        }
    }

    /** A member of the resource's class checks in on it. */
    public void checkIn(String classResourceId, String studentName) {
        synchronized (store) {
            Store.ClassRes res = store.resources.get(classResourceId);
            if (res == null) throw new IllegalArgumentException("no class resource " + classResourceId);
            res.checkedIn.add(member(res.classId, studentName).keyId);
        }
    }

    /** A member of the homework's class hands in (replacing an earlier answer); gives the submission keyId. */
    public String submitHomework(String homeworkKeyId, String studentName, String answer, List<String> fileUrls) {
        synchronized (store) {
            Store.Homework h = store.homeworks.get(homeworkKeyId);
            if (h == null) throw new IllegalArgumentException("no homework " + homeworkKeyId);
            Store.Student s = member(h.classId, studentName);
            store.submissions.values().removeIf(x -> x.homeworkId.equals(h.keyId) && x.stuId.equals(s.keyId));
            Store.Submission sub = new Store.Submission();
            sub.keyId = store.id(); sub.homeworkId = h.keyId; sub.stuId = s.keyId; sub.answer = answer;
            sub.tabTime = now(); sub.seq = store.seq();
            for (String url : fileUrls == null ? List.<String>of() : fileUrls)
                sub.files.add(fileRef(url.substring(url.lastIndexOf('/') + 1), url));
            store.submissions.put(sub.keyId, sub);
            return sub.keyId;
        }
    }

    /** The keyId of the class with this 班课号, as the app shows it; null if none. */
    public String classKeyIdByNumber(String number) {
        synchronized (store) {
            return store.classes.values().stream().filter(c -> number.equals(c.classCourseId)).map(c -> c.keyId).findFirst().orElse(null);
        }
    }

    /** The keyId of the newest class resource with this name; null if none. */
    public String resourceIdByName(String name) {
        synchronized (store) {
            return store.resources.values().stream().filter(r -> name.equals(r.name)).map(r -> r.keyId).reduce((a, b) -> b).orElse(null);
        }
    }

    /** The keyId of the newest homework with this name; null if none. */
    public String homeworkKeyIdByName(String name) {
        synchronized (store) {
            return store.homeworks.values().stream().filter(h -> name.equals(h.name)).map(h -> h.keyId).reduce((a, b) -> b).orElse(null);
        }
    }

    /** Bytes stored by an upload: a URL path ("/files/…"), an OSS object key, or "bucket/key"; null if none. */
    public byte[] uploadedObject(String key) {
        synchronized (store) {
            String path = key.startsWith("/") ? key : "/" + key;
            Store.Blob b = store.blobs.get(path);
            return b == null ? null : b.bytes;
        }
    }

    private Store.Student member(String classId, String studentName) {
        Store.ClassCourse c = store.classes.get(classId);
        for (String id : c.members)
            if (store.students.get(id).name.equals(studentName)) return store.students.get(id);
        throw new IllegalStateException(studentName + " is not a member of class " + classId);
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            switch (method) {
                case "POST" -> api(ex, path, body);
                case "PUT" -> putObject(ex, path, body);
                case "GET", "HEAD" -> get(ex, path);
                default -> send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", new byte[0]); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        Route route = routes.get(path.substring(1));
        if (route == null) {
            System.out.println("[stand-in] POST " + path + " -> 404");
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Req r = new Req();
        r.addForm(ex.getRequestURI().getRawQuery());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) r.addMultipart(body, boundary(ct));
        else r.addForm(new String(body, StandardCharsets.UTF_8));
        String reply, outcome;
        synchronized (store) {
            store.tick(LocalDateTime.now());
            r.token = ex.getRequestHeaders().getFirst("jtoken");
            String teacherId = r.token == null ? null : store.tokens.get(r.token);
            r.user = teacherId == null ? null : store.teachers.get(teacherId);
            if (route.needsUser() && r.user == null) {
                System.out.println("[stand-in] POST " + path + " -> 401");
                send(ex, 401, "text/plain", new byte[0]);
                return;
            }
            try {
                reply = "{\"code\":\"0\",\"mess\":\"成功\",\"data\":" + GSON.toJson(route.handler().handle(r)) + "}";
                outcome = "0";
            } catch (Req.Fail f) {
                reply = GSON.toJson(m("code", f.code, "mess", f.getMessage()));
                outcome = f.code + " " + f.getMessage();
            }
        }
        System.out.println("[stand-in] POST " + path + " -> " + outcome);
        send(ex, 200, "application/json;charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** OSS PutObject, path-style (/bucket/key) or plain (/key); the signature is not checked. */
    private void putObject(HttpExchange ex, String path, byte[] body) throws IOException {
        // Content-MD5 and x-oss-meta-* headers are ignored here, so a body whose digest does not
        // match is stored anyway, where OSS refuses it with a 400 InvalidDigest error, and any
        // user metadata sent with the upload never comes back on a later GET.
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Store.Blob blob = new Store.Blob(body, type != null ? type : contentType(path));
        synchronized (store) {
            // Any bucket name in the path is accepted and stored as given, whereas OSS answers a
            // PutObject to a bucket that does not exist with a 404 NoSuchBucket error.
            store.blobs.put(path, blob);
            if (path.startsWith("/" + BUCKET + "/")) store.blobs.put(path.substring(BUCKET.length() + 1), blob);
        }
        String etag;
        try {
            etag = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(body));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[stand-in] PUT " + path + " (" + body.length + " bytes)");
        ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase());
        ex.sendResponseHeaders(200, -1);
    }

    private void get(HttpExchange ex, String path) throws IOException {
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path);
        Store.Blob blob;
        String html;
        synchronized (store) {
            blob = store.blobs.get(path);
            html = blob == null ? classApi.pageHtml(path) : null;
        }
        // A stored object comes back with only its Content-Type header, while OSS GetObject also
        // sends ETag, Last-Modified and x-oss-request-id. A key that is not stored gets an empty
        // text/plain 404 here, where OSS returns an XML NoSuchKey error body.
        if (blob != null) send(ex, 200, blob.type, blob.bytes);
        else if (html != null) send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        else if (path.startsWith("/seed/"))   // catalogue files and icons: a tiny image, or a short text
            send(ex, 200, contentType(path), contentType(path).startsWith("image/") ? PNG
                    : ("stand-in file " + path).getBytes(StandardCharsets.UTF_8));
        else send(ex, 404, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean none = body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, none ? -1 : body.length);
        if (!none) ex.getResponseBody().write(body);
    }

    private static String boundary(String contentType) {
        int i = contentType.indexOf("boundary=");
        String b = i < 0 ? "" : contentType.substring(i + 9);
        if (b.contains(";")) b = b.substring(0, b.indexOf(';'));
        return b.replace("\"", "").trim();
    }

    // ---- helpers shared by the endpoint classes --------------------------------------------

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** PageInfo: {"rows","pages","total"} for the requested page of all rows. */
    static Map<String, Object> page(List<?> all, Req r, int defaultCount) {
        int count = r.count(defaultCount), total = all.size();
        int from = Math.min((r.page() - 1) * count, total), to = Math.min(from + count, total);
        return m("rows", new ArrayList<>(all.subList(from, to)), "pages", (total + count - 1) / count, "total", total);
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    /** Accepts "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm". */
    static LocalDateTime parseTime(String text, String mess) throws Req.Fail {
        try {
            return LocalDateTime.parse(text.trim(), text.trim().length() > 16 ? TIME : MINUTE);
        } catch (DateTimeParseException e) {
            throw new Req.Fail("1010", mess);
        }
    }

    /** An absolute URL for a path stored relative to this server. */
    /** The file host the app builds OSS object URLs on; this server stores those objects, so it serves them. */
    static final String OSS_FILE_HOST = "https://homework-files.example/";

    String abs(String url) {
        if (url != null && url.startsWith(OSS_FILE_HOST)) return baseUrl() + url.substring(OSS_FILE_HOST.length());
        return url == null || url.startsWith("http") ? url : baseUrl() + url;
    }

    /** Keeps the request's file part; gives its path relative to this server ("files/<id>/<name>"). */
    String saveUpload(Req r) throws Req.Fail {
        if (r.fileBytes == null) throw new Req.Fail("1007", "请选择要上传的文件");
        String name = r.fileName == null || r.fileName.isBlank() ? "file" : r.fileName.replaceAll(".*[/\\\\]", "");
        String id = store.id();
        String type = r.fileType != null && !r.fileType.startsWith("application/octet") ? r.fileType : contentType(name);
        store.blobs.put("/files/" + id + "/" + name, new Store.Blob(r.fileBytes, type));
        return "files/" + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        store.smsCodes.put(mobile, code);
        System.out.println("[stand-in] SMS code for " + mobile + ": " + code);
        return code;
    }

    Store.FileRef fileRef(String name, String url) {
        Store.FileRef f = new Store.FileRef();
        f.keyId = store.id(); f.name = name; f.url = url; f.tabTime = now();
        return f;
    }

    static String friendly(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format("%.1fKB", size / 1024.0);
        if (size < 1024L * 1024 * 1024) return String.format("%.1fMB", size / 1048576.0);
        return String.format("%.1fGB", size / 1073741824.0);
    }

    static String extOf(String name) {
        if (name == null) return "";
        String n = name.contains("?") ? name.substring(0, name.indexOf('?')) : name;
        int dot = n.lastIndexOf('.');
        return dot < 0 || dot < n.lastIndexOf('/') ? "" : n.substring(dot + 1).toLowerCase();
    }

    static String kind(String ext) {
        return switch (ext) {
            case "png", "jpg", "jpeg", "gif", "webp", "bmp" -> "image";
            case "mp4", "mov", "avi", "3gp" -> "video";
            case "mp3", "wav", "m4a", "aac", "amr" -> "audio";
            case "pdf" -> "pdf";
            case "doc", "docx" -> "word";
            case "ppt", "pptx" -> "ppt";
            case "xls", "xlsx" -> "excel";
            case "zip", "rar", "7z" -> "zip";
            default -> "file";
        };
    }

    /** A file's icon: an image is its own icon, anything else a served icon of its kind. */
    static String icon(String ext, String url) {
        String kind = kind(ext);
        return kind.equals("image") ? url : "seed/pic/" + kind + ".png";
    }

    static String contentType(String name) {
        return switch (extOf(name)) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "mp4" -> "video/mp4";
            case "mov" -> "video/quicktime";
            case "mp3" -> "audio/mpeg";
            case "pdf" -> "application/pdf";
            case "txt" -> "text/plain;charset=utf-8";
            case "html" -> "text/html;charset=utf-8";
            case "doc" -> "application/msword";
            case "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "ppt" -> "application/vnd.ms-powerpoint";
            case "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "xls" -> "application/vnd.ms-excel";
            case "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "zip" -> "application/zip";
            default -> "application/octet-stream";
        };
    }
}
