/*
 * Exercises the cloud-file plugin actions a page calls through Cordova, against a StubServer
 * started fresh for each test along with a new MainActivity. Each call goes through
 * TestSupport.exec, and awaitResult returns the plugin's answer. Several tests build on upload():
 * they first push local files to the server, then use the returned filepath URLs for download, zip
 * and gallery calls. Zip jobs go through execOffMain so the work runs on a looper thread that is
 * not the UI thread. The tests then check the archive in external storage.
 */
package cn.zendatec.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.brileza.stub.StubServer;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The cloud file jobs a page calls: upload, download, batch download, save to gallery, first launch, image cache. */
@RunWith(RobolectricTestRunner.class)
public class CloudFileJobsTest {
    /**
     * getStatus() returns an int, so the statuses are compared by their enum ordinals.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = TestSupport.startMain();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Wraps the single argument as a one-element JSON array, the shape Cordova passes as the
     * action's args, and waits for the answer.
     */
    private PluginResult call(String service, String action, String arg) throws Exception {
        return TestSupport.awaitResult(activity, TestSupport.exec(activity, service, action, new JSONArray().put(arg).toString()));
    }

    /**
     * Writes the bytes under TestSupport.tempDir(), and the test then hands the file's absolute
     * path to the plugin as dataUrl.
     */
    private File localFile(String name, byte[] content) throws Exception {
        File file = new File(TestSupport.tempDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** Uploads the files for member m1 and gives the page's answer. */
    private JSONArray upload(File... files) throws Exception {
        JSONArray list = new JSONArray();
        for (File file : files) {
            list.put(new JSONObject().put("dataUrl", file.getAbsolutePath()).put("memberId", "m1"));
        }
        PluginResult result = call("MAQCloudCOS", "qCloundFileUpload", list.toString());
        // The message is passed as the assertion text, so a failing upload shows the plugin's
        // error.
        assertEquals(result.getMessage(), OK, result.getStatus());
        return new JSONArray(result.getMessage());
    }

    @Test
    public void uploadedFileDownloadsWithTheSameBytes() throws Exception {
        byte[] content = "合同扫描件 contract scan".getBytes(StandardCharsets.UTF_8);
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("dataUrl", localFile("scan.pdf", content).getAbsolutePath()).put("memberId", "m1"))
                .put(new JSONObject().put("dataUrl", "https://elsewhere.example/a.png"));
        PluginResult result = call("MAQCloudCOS", "qCloundFileUpload", list.toString());
        assertEquals(OK, result.getStatus());
        JSONArray answer = new JSONArray(result.getMessage());
        assertEquals(2, answer.length());
        JSONObject uploaded = answer.getJSONObject(0);
        // The cloud path is the member id followed by 32 hex characters, and the local file's
        // extension is kept: scan.pdf uploads as brileza/m1/<32 hex>.pdf.
        assertTrue(uploaded.getString("cloudPath").matches("brileza/m1/[0-9a-f]{32}\\.pdf"));
        assertEquals(server.baseUrl() + uploaded.getString("cloudPath"), uploaded.getString("filepath"));
        try (java.io.InputStream in = new java.net.URL(uploaded.getString("filepath")).openStream()) { // public read, as a page shows it
            assertArrayEquals(content, in.readAllBytes());
        }
        assertEquals("https://elsewhere.example/a.png", answer.getJSONObject(1).getString("filepath"));

        PluginResult download = call("MAQCloudCOS", "qCloundFileDownload",
                new JSONObject().put("downloadUrl", uploaded.getString("filepath")).toString());
        assertEquals(download.getMessage(), OK, download.getStatus());
        // The downloaded copy lands under a cache directory, named by the filename the upload
        // answered.
        assertTrue(download.getStrMessage().endsWith("/cache/" + uploaded.getString("filename")));
        assertArrayEquals(content, Files.readAllBytes(new File(download.getStrMessage()).toPath()));
    }

    @Test
    public void uploadWithoutMemberIdAnswersError() throws Exception {
        JSONArray list = new JSONArray().put(new JSONObject().put("dataUrl", localFile("a.jpg", new byte[]{1}).getAbsolutePath()));
        PluginResult result = call("MAQCloudCOS", "qCloundFileUpload", list.toString());
        assertEquals(ERROR, result.getStatus());
        assertEquals("获取用户信息的memberId出错！", result.getStrMessage());
    }

    @Test
    public void batchDownloadPacksTheFilesIntoAZip() throws Exception {
        // Both files are uploaded first so their public URLs can feed the batch download.
        JSONArray uploaded = upload(localFile("a.txt", "first".getBytes()), localFile("b.txt", "second".getBytes()));
        JSONArray cosFileList = new JSONArray();
        for (int i = 0; i < uploaded.length(); i++) {
            cosFileList.put(new JSONObject().put("downloadUrl", uploaded.getJSONObject(i).getString("filepath")));
        }
        String id = execOffMain("qCloundFilesDownload", new JSONObject().put("agentName", "张三").put("cosFileList", cosFileList));

        // The zip's name is the agentName followed by today's date as eight digits, yyyyMMdd. It
        // sits under download/ in external storage.
        String folder = "张三" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        File zip = new File(Environment.getExternalStorageDirectory(), "download/" + folder + ".zip");
        assertTrue(zip.isFile()); // packed before the call returned, not left to the UI thread
        assertEquals(OK, TestSupport.awaitResult(activity, id).getStatus());
        Map<String, String> entries = unzip(zip);
        assertEquals(2, entries.size());
        // Entries are keyed by the uploaded filename, not by the local names a.txt and b.txt.
        assertEquals("first", entries.get(uploaded.getJSONObject(0).getString("filename")));
        assertEquals("second", entries.get(uploaded.getJSONObject(1).getString("filename")));
    }

    @Test
    public void batchDownloadOfNoFilesAnswersError() throws Exception {
        PluginResult result = call("MAQCloudCOS", "qCloundFilesDownload",
                new JSONObject().put("agentName", "张三").put("cosFileList", new JSONArray()).toString());
        assertEquals(ERROR, result.getStatus());
        assertEquals("未选择下载文件", result.getStrMessage());
    }

    @Test
    public void httpListDownloadPacksTheFilesIntoAZip() throws Exception {
        server.release("V3.41.001.002", "1", "", "report.pdf", "pdf bytes".getBytes());
        String id = execOffMain("httpFileListDownload", new JSONObject().put("agentName", "李四")
                .put("cosFileList", new JSONArray().put(new JSONObject().put("downloadUrl", server.baseUrl() + "files/report.pdf"))));

        File zip = new File(Environment.getExternalStorageDirectory(), "download/李四" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".zip");
        assertTrue(zip.isFile()); // packed before the call returned, not left to the UI thread
        assertEquals(OK, TestSupport.awaitResult(activity, id).getStatus());
        assertEquals("pdf bytes", unzip(zip).get("report.pdf"));

        // A URL the server does not serve makes the whole call answer ERROR, with a message that
        // contains the HTTP 404 status.
        PluginResult missing = call("MAQCloudCOS", "httpFileListDownload", new JSONObject().put("agentName", "王五")
                .put("cosFileList", new JSONArray().put(new JSONObject().put("downloadUrl", server.baseUrl() + "files/gone.pdf"))).toString());
        assertEquals(ERROR, missing.getStatus());
        assertTrue(missing.getStrMessage(), missing.getStrMessage().contains("404"));
    }

    /** A page's call as Cordova's bridge thread (one with a looper, not the UI thread) makes it; gives its id once it returned. */
    private String execOffMain(String action, JSONObject arg) throws Exception {
        String[] id = new String[1];
        // Looper.prepare() gives the thread a looper, as Cordova's bridge thread has. join() waits
        // for exec to return, so the zip checks run only after that.
        Thread bridge = new Thread(() -> {
            android.os.Looper.prepare();
            try {
                id[0] = TestSupport.exec(activity, "MAQCloudCOS", action, new JSONArray().put(arg.toString()).toString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        bridge.start();
        bridge.join();
        return id[0];
    }

    @Test
    public void pdfDownloadAnswersItsLocalPath() throws Exception {
        server.release("V3.41.001.002", "1", "", "contract.pdf", "pdf bytes".getBytes());
        // The plugin builds the PDF's download URL from this property, here pointing it at the
        // server's files/ path.
        System.setProperty("cos.download.url", server.baseUrl() + "files/");
        PluginResult result = TestSupport.awaitResult(activity, TestSupport.exec(activity, "AXQCloudPlugin", "downloadFileWithInfo",
                new JSONArray().put(new JSONObject().put("pdfPath", "contract.pdf").put("loginPwd", "8866").toString()).toString()));
        File pdf = new File(com.brileza.android.config.Configuration.DCIM_PATH, "brileza/pdf/contract.pdf");
        // The message is a JSON-encoded string, so it is wrapped in brackets and parsed as an
        // array to get the plain text.
        assertEquals("下载成功，本地地址为：" + pdf.getAbsolutePath(), new JSONArray("[" + result.getMessage() + "]").getString(0));
        assertEquals("pdf bytes", new String(Files.readAllBytes(pdf.toPath())));
        assertArrayEquals(new String[]{"contract.pdf"}, pdf.getParentFile().list()); // no file named after the password
        // A file the server does not hold answers ERROR.
        PluginResult gone = call("AXQCloudPlugin", "downloadFileWithInfo", new JSONObject().put("pdfPath", "gone.pdf").put("loginPwd", "8866").toString());
        assertEquals(ERROR, gone.getStatus());
    }

    @Test
    public void savedImageLandsInTheCameraFolderAndIsScanned() throws Exception {
        // The gallery save is tested with READ_MEDIA_IMAGES already granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        byte[] png = png();
        String url = upload(localFile("photo.png", png)).getJSONObject(0).getString("filepath");

        PluginResult result = call("MASaveFile", "saveImageFileToGallery", new JSONObject().put("downloadImagePath", url).toString());
        assertEquals(result.getMessage(), OK, result.getStatus());
        File saved = new File(result.getStrMessage());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getAbsolutePath(), saved.getParent());
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        // The first broadcast the app sent is expected to be the media scan, and its data URI must
        // point at the saved file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getAbsolutePath(), scan.getData().getPath());
    }

    @Test
    public void saveToGalleryRefusesEmptyAndNonHttpPaths() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Only the message is checked for the empty path; the non-http path is also checked for
        // ERROR status.
        PluginResult empty = call("MASaveFile", "saveImageFileToGallery", new JSONObject().put("downloadImagePath", "").toString());
        assertEquals("要保存的文件路径为空", empty.getStrMessage());
        PluginResult local = call("MASaveFile", "saveImageFileToGallery", new JSONObject().put("downloadImagePath", "/sdcard/a.png").toString());
        assertEquals(ERROR, local.getStatus());
        assertEquals("要保存的文件路径格式不对", local.getStrMessage());
    }

    @Test
    public void firstLaunchIsOneThenZero() throws Exception {
        // The first query answers "1" and the next one "0", so the first call records that launch
        // has happened.
        assertEquals("1", call("MASaveFile", "queryFirstLaunch", "").getStrMessage());
        assertEquals("0", call("MASaveFile", "queryFirstLaunch", "").getStrMessage());
    }

    @Test
    public void homePageImagesAreCachedLocally() throws Exception {
        server.release("V3.41.001.002", "1", "", "banner", png());
        JSONArray list = new JSONArray().put(new JSONObject().put("filepath", server.baseUrl() + "files/banner").put("title", "首页"));
        PluginResult result = call("CachePlugin", "cacheHomePageWithInfo", list.toString());
        assertEquals(OK, result.getStatus());
        JSONObject item = new JSONArray(result.getMessage()).getJSONObject(0);
        assertEquals("首页", item.getString("title"));
        File local = new File(item.getString("localImagePath"));
        // The cached copy is named after the last URL segment with .jpg added, whatever the bytes
        // are.
        assertEquals("banner.jpg", local.getName());
        assertTrue(local.length() > 0);

        // The list now holds the good banner plus one missing file, and the whole call answers
        // ERROR.
        list.put(new JSONObject().put("filepath", server.baseUrl() + "files/gone"));
        assertEquals(ERROR, call("CachePlugin", "cacheHomePageWithInfo", list.toString()).getStatus());
    }

    private static byte[] png() {
        // An 8x8 solid red bitmap gives real PNG bytes that Android can decode. PNG is lossless,
        // so the quality value 100 does not change the output.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Reads each entry to its end and decodes it as UTF-8 text, keyed by entry name. A repeated
     * name keeps only the last entry's content.
     */
    private static Map<String, String> unzip(File zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    content.write(buffer, 0, len);
                }
                entries.put(entry.getName(), content.toString("UTF-8"));
            }
        }
        return entries;
    }
}
