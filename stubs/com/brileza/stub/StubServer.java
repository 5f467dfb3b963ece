package com.brileza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own server (not to be had here), on loopback. It answers the
 * transactions the app posts to "interfaceChannel" in the server's envelope
 * (packageList.packages.{header, response}, the response 3DES-encrypted and Base64-encoded), and
 * serves the files its answers name under "files/", temporary cloud keys at "storagestr/index", and
 * the cloud bucket's object store at any other path ("&lt;key&gt;"), which takes only uploads signed with
 * keys it issued (see the COS stand-in, com.tencent.cos.xml.CosXmlService) and is public-read, and
 * stands in for the face
 * comparison and handwriting-recognition ("hwr") services.
 * Run alone: java com.brileza.stub.StubServer [port]; the app finds it through the system
 * property "app.server" (see CommonUtil.getAuthServerURL).
 */
public class StubServer {
    /** The key the app decodes the server's responses with. */
    public static final String KEY = "REPLACE_WITH_24BYTE_KEY!";

    private final HttpServer server;
    private final File fileRoot;

    /** The newest release: its version, "1" for a full (APK) or "2" for a web-resource update, its text and file. */
    private String latestVersion = "V3.41.001.002";
    private String latestFlag = "1";
    private String latestDescription = "";
    private String latestFile = "northwind.apk";

    /** The feedbacks ("马上办"), oldest first, each under the keys AXTRACTLIST lists. */
    private final List<JSONObject> feedbacks = new ArrayList<>();
    /** Status codes: N new, P in hand, R replied (to be rated), C closed. */
    private static final Map<String, String> STATUS_NAMES = new HashMap<>();
    static {
        STATUS_NAMES.put("N", "待处理");
        STATUS_NAMES.put("P", "处理中");
        STATUS_NAMES.put("R", "待评价");
        STATUS_NAMES.put("C", "已完结");
    }
    /** Temporary keys handed out, by key id, and the objects stored, by path. */
    private final Map<String, JSONObject> issued = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public StubServer(int port, File fileRoot) throws IOException {
        this.fileRoot = fileRoot;
        fileRoot.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/interfaceChannel", this::interfaceChannel);
        server.createContext("/files/", this::file);
        server.createContext("/storagestr/index", this::credentials);
        server.createContext("/", this::object);
        server.createContext("/face/queryResultAndSave", this::faceCompare);
        server.createContext("/hwr", this::recognition);
        server.start();
    }

    /** The base URL to give the app as "app.server". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Holds a newer release and the file it downloads. */
    public void release(String version, String uploadFlag, String description, String fileName, byte[] content) throws IOException {
        latestVersion = version;
        latestFlag = uploadFlag;
        latestDescription = description;
        latestFile = fileName;
        Files.write(new File(fileRoot, fileName).toPath(), content);
    }

    private void interfaceChannel(HttpExchange exchange) throws IOException {
        try {
            JSONObject packages = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8))
                    .getJSONObject("packageList").getJSONObject("packages");
            String transCode = packages.getJSONObject("header").getString("transCode");
            JSONObject request = packages.getJSONObject("request");
            switch (transCode) {
                case "AXUPGRADE":
                    upgrade(exchange, request.getJSONObject("order"));
                    break;
                case "AXTRACTLIST":
                    feedbackList(exchange, request);
                    break;
                case "addFeedback":
                    addFeedback(exchange, request);
                    break;
                case "feedbackEvaluate":
                    feedbackEvaluate(exchange, request);
                    break;
                default:
                    reply(exchange, "1", "未知交易：" + transCode, new JSONObject());
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** AXUPGRADE: "0" with the newest release when the app's version is older, else "1". */
    private void upgrade(HttpExchange exchange, JSONObject order) throws Exception {
        boolean newer = compareVersions(latestVersion, order.getString("versionNo")) > 0;
        JSONObject answer = new JSONObject()
                .put("URL", newer ? baseUrl() + "files/" + latestFile : "")
                .put("uploadFlag", newer ? latestFlag : order.optString("uploadFlag"))
                .put("versionNo", latestVersion)
                .put("description", newer ? latestDescription : "")
                .put("cosSign", "");
        reply(exchange, newer ? "0" : "1", "", new JSONObject().put("order", answer));
    }

    /** Holds a feedback as given (status "N" unless it has one), with an id, status name and times; returns it. */
    public synchronized JSONObject holdFeedback(JSONObject record) throws Exception {
        String status = record.optString("status", "N");
        record.put("feedbackId", record.optString("feedbackId", String.valueOf(feedbacks.size() + 1)))
                .put("status", status)
                .put("statusname", STATUS_NAMES.get(status))
                .put("createtime", record.optString("createtime", now()));
        feedbacks.add(record);
        return record;
    }

    /** The feedbacks held, oldest first. */
    public synchronized List<JSONObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /**
     * AXTRACTLIST: newest first, one page (startPage from 1) and the total. isTrack "0" lists the
     * asker's own feedbacks; "1" (the track page) lists everyone's whose topic holds the search text.
     */
    private synchronized void feedbackList(HttpExchange exchange, JSONObject request) throws Exception {
        boolean track = "1".equals(request.optString("isTrack"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : feedbacks) {
            if (track ? record.optString("topic").contains(request.optString("topic"))
                    : record.optString("registerInfoId").equals(request.optString("registerInfoId"))) {
                found.add(record);
            }
        }
        Collections.reverse(found);
        int pageSize = Integer.parseInt(request.getString("pageSize"));
        int from = Math.min(found.size(), (Integer.parseInt(request.getString("startPage")) - 1) * pageSize);
        JSONArray page = new JSONArray(found.subList(from, Math.min(found.size(), from + pageSize)));
        reply(exchange, "0", "", new JSONObject().put("feedBackList", page).put("totalSize", String.valueOf(found.size())));
    }

    /** addFeedback: a new feedback with its fields and picture URLs (imageUrl1..n); code "1" without topic or text. */
    private void addFeedback(HttpExchange exchange, JSONObject request) throws Exception {
        if (request.optString("topic").isEmpty() || request.optString("msg").isEmpty()) {
            reply(exchange, "1", "主题和描述不能为空", new JSONObject().put("code", "1"));
            return;
        }
        JSONObject record = holdFeedback(new JSONObject(request.toString()).put("status", "N"));
        reply(exchange, "0", "", new JSONObject().put("code", "0").put("feedbackId", record.getString("feedbackId")));
    }

    /** feedbackEvaluate: rates a replied feedback ("R") and closes it ("C"); code "1" for any other. */
    private synchronized void feedbackEvaluate(HttpExchange exchange, JSONObject request) throws Exception {
        for (JSONObject record : feedbacks) {
            if (record.getString("feedbackId").equals(request.optString("feedbackId")) && "R".equals(record.getString("status"))) {
                record.put("reviewMsg", request.optString("reviewMsg"))
                        .put("veviewerInfoId", request.optString("veviewerInfoId"))
                        .put("score01", request.optString("score01"))
                        .put("reviewtime", now())
                        .put("status", "C")
                        .put("statusname", STATUS_NAMES.get("C"));
                reply(exchange, "0", "", new JSONObject().put("code", "0"));
                return;
            }
        }
        reply(exchange, "1", "没有待评价的反馈", new JSONObject().put("code", "1"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** Answers in the envelope: the header in clear, the response encrypted. */
    protected void reply(HttpExchange exchange, String responseCode, String errorMessage, JSONObject response) throws Exception {
        JSONObject header = new JSONObject().put("responseCode", responseCode).put("errorMessage", errorMessage);
        JSONObject packages = new JSONObject().put("header", header).put("response", encrypt(response.toString()));
        JSONObject body = new JSONObject().put("packageList", new JSONObject().put("packages", packages));
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** storagestr/index: fresh temporary cloud keys, good for 30 minutes. */
    private void credentials(HttpExchange exchange) throws IOException {
        try {
            SecureRandom random = new SecureRandom();
            long now = System.currentTimeMillis() / 1000;
            JSONObject credentials = new JSONObject().put("tmpSecretId", "AKID" + new BigInteger(128, random).toString(16))
                    .put("tmpSecretKey", new BigInteger(128, random).toString(16))
                    .put("sessionToken", new BigInteger(256, random).toString(16));
            JSONObject data = new JSONObject().put("credentials", credentials).put("startTime", now).put("expiredTime", now + 1800);
            issued.put(credentials.getString("tmpSecretId"), data);
            send(exchange, 200, new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * &lt;key&gt;: PUT stores the object, GET returns it; 403 for a PUT, or a signed GET, unless signed
     * with unexpired keys issued here. A plain GET is anyone's, as in a public-read bucket.
     */
    private void object(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        boolean plainGet = "GET".equals(method) && !exchange.getRequestHeaders().containsKey("Authorization");
        if (!plainGet && !signedWithIssuedKeys(exchange, method, path)) {
            send(exchange, 403, "AccessDenied".getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(method)) {
            objects.put(path, read(exchange.getRequestBody()));
            send(exchange, 200, new byte[0]);
        } else if (objects.containsKey(path)) {
            send(exchange, 200, objects.get(path));
        } else {
            send(exchange, 404, "NoSuchKey".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Authorization "q-ak=<id>&q-signature=<hex HMAC-SHA1 of METHOD\npath under the key>", token in x-cos-security-token. */
    private boolean signedWithIssuedKeys(HttpExchange exchange, String method, String path) {
        try {
            Map<String, String> auth = new HashMap<>();
            for (String pair : exchange.getRequestHeaders().getFirst("Authorization").split("&")) {
                auth.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            JSONObject data = issued.get(auth.get("q-ak"));
            if (data == null || data.getLong("expiredTime") < System.currentTimeMillis() / 1000
                    || !data.getJSONObject("credentials").getString("sessionToken").equals(exchange.getRequestHeaders().getFirst("x-cos-security-token"))) {
                return false;
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(data.getJSONObject("credentials").getString("tmpSecretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal((method + "\n" + path).getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, expected)).equals(auth.get("q-signature"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * face/queryResultAndSave: no face engine is to be had, so this compares nothing: it checks
     * that the live picture the request names is a readable JPEG or PNG and, for a verification
     * with a reference picture ("03"), that one was sent. Plain JSON answer.
     */
    private void faceCompare(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            File live = new File(request.optString("liveFilePath"));
            String problem = !isPicture(live) ? "未采集到有效的人脸照片"
                    : "03".equals(request.optString("verifyType")) && request.optString("refImagePath").isEmpty() ? "缺少参考图" : "";
            answer.put("verifyResult", problem.isEmpty() ? 0 : 1).put("msg", problem)
                    .put("bestImagePath", problem.isEmpty() ? live.getAbsolutePath() : "");
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * hwr: stand-in for the signature component's handwriting-recognition service. No recognition
     * engine is to be had, so it recognises nothing: it reads the request and answers in the
     * service's own format, errCode "10003" when the body is no JSON request, "10002" when its
     * strokes are not "x","y" pairs ending "-1","-1", and otherwise "10100" (no result) with no
     * candidates.
     */
    private void recognition(HttpExchange exchange) throws IOException {
        String errCode;
        try {
            JSONArray strokes = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8))
                    .getJSONObject("hwrInfo").optJSONArray("strokes");
            int n = strokes == null ? 0 : strokes.length();
            errCode = n < 4 || n % 2 != 0 || !"-1".equals(strokes.optString(n - 2)) || !"-1".equals(strokes.optString(n - 1))
                    ? "10002" : "10100";
        } catch (JSONException e) {
            errCode = "10003";
        }
        String answer = "{\"errCode\":\"" + errCode + "\",\"result\":[]}";
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isPicture(File file) throws IOException {
        if (!file.isFile() || file.length() < 4) {
            return false;
        }
        byte[] head = new byte[4];
        try (InputStream in = Files.newInputStream(file.toPath())) {
            in.read(head);
        }
        return (head[0] == (byte) 0xFF && head[1] == (byte) 0xD8) || (head[0] == (byte) 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G');
    }

    private void file(HttpExchange exchange) throws IOException {
        File f = new File(fileRoot, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!f.isFile() || !f.getCanonicalPath().startsWith(fileRoot.getCanonicalPath())) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(f.toPath()));
    }

    protected static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    protected static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("target/stub-files"));
        System.out.println("StubServer at " + s.baseUrl());
    }
}
