/*
 * Drives the app and web-resource update flows against a StubServer started fresh for each test.
 * The server publishes a release, and the test starts either SplashActivity through its initSdk
 * step or MainActivity through the MACheckUpdate plugin's checkUpdate. It then taps the update
 * button on the "发现新版本" dialog and grants the permission request. A type "1" apk release must end
 * in an installer intent, and a type "2" zip must unpack into files/www, store versionSaved and
 * restart into MainActivity. Stopping the server after the dialog appears drives the
 * download-failure paths.
 */
package cn.zendatec.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.brileza.android.util.Path;
import com.brileza.android.util.ShareReferenceUtil;
import com.brileza.stub.StubServer;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The app and web-resource updates, from the splash screen and from the page's checkUpdate. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The only file in the zip built by zip(); resource tests compare www/index.html against its
     * UTF-8 bytes.
     */
    private static final String PAGE = "<html>新版页面</html>";
    /**
     * Started in setUp and stopped in tearDown; the failure tests also stop it mid-test so that
     * only the download fails.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The splash sets the root once per process; each test here has its own files folder.
        Path.setRootPath(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A type "1" release whose file is an apk is handled as a full app update.
     */
    @Test
    public void splashFullUpdateDownloadsApkAndOpensInstaller() throws Exception {
        byte[] apk = "apk-bytes".getBytes(StandardCharsets.UTF_8);
        server.release("V3.42.000.000", "1", "修复问题", "northwind.apk", apk);
        SplashActivity splash = startSplashUpdate();

        // The installer is given a content URI under the app's provider, so the apk must have been
        // saved to filesDir/download for the byte check below to pass.
        Intent install = awaitStarted(splash);
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals("content://cn.zendatec.a.provider/files/download/northwind.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(splash.getFilesDir(), "download/northwind.apk").toPath()));
        // After a full update versionSaved holds the empty string, whereas the failed unpack below
        // leaves it null.
        assertEquals("", ShareReferenceUtil.get(splash, "versionSaved"));
    }

    @Test
    public void splashResourceUpdateUnpacksPackageAndOpensMainScreen() throws Exception {
        // A type "2" release with a zip is a resource update; zip() yields a www/ folder holding
        // index.html.
        server.release("V3.41.001.003", "2", "页面更新", "resource.zip", zip());
        SplashActivity splash = startSplashUpdate();

        Intent main = awaitStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("更新完成", ((TextView) splash.findViewById(R.id.hint)).getText().toString());
        assertEquals("V3.41.001.003", ShareReferenceUtil.get(splash, "versionSaved"));
        assertEquals(PAGE, new String(Files.readAllBytes(new File(splash.getFilesDir(), "www/index.html").toPath()), StandardCharsets.UTF_8));
        // The splash finishes itself once it starts MainActivity; that MainActivity, built from
        // the same intent, must load the unpacked page from filesDir.
        assertTrue(splash.isFinishing());
        MainActivity activity = TestSupport.startMain(main);
        assertEquals("file://" + new File(splash.getFilesDir(), "www/index.html").getPath(),
                shadowOf((android.webkit.WebView) TestSupport.webView(activity).getView()).getLastLoadedUrl());
    }

    @Test
    public void splashResourceThatIsNoZipShowsUnpackError() throws Exception {
        // The bytes are not a zip, so unpacking fails: the "增量更新" dialog shows the unpack error
        // and versionSaved stays unset.
        server.release("V3.41.001.003", "2", "页面更新", "resource.zip", "no zip".getBytes(StandardCharsets.UTF_8));
        SplashActivity splash = startSplashUpdate();
        TestSupport.waitFor(() -> "增量更新".equals(TestSupport.dialogTitle()));
        assertEquals("解压缩失败，请稍候重试或联系管理员", ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        assertEquals(null, ShareReferenceUtil.get(splash, "versionSaved"));
    }

    @Test
    public void splashDownloadFailureShowsErrorDialog() throws Exception {
        server.release("V3.42.000.000", "1", "修复问题", "northwind.apk", new byte[]{1});
        // Built by hand rather than through startSplashUpdate, because the server has to stop
        // after the version dialog is shown and before the button is tapped.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.callSplash(splash, "initSdk");
        TestSupport.waitFor(() -> TestSupport.dialogTitle() != null && TestSupport.dialogTitle().startsWith("发现新版本"));
        server.stop();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.bt_update).performClick();
        grant(splash, 220);

        TestSupport.waitFor(() -> "新版本下载".equals(TestSupport.dialogTitle()));
        String content = ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
        // The content is a fixed prefix followed by the failure's own message, which varies, so
        // only the prefix is checked; the hint repeats the whole content after its own prefix.
        assertTrue(content, content.startsWith("未知错误，错误信息："));
        assertEquals("新版本下载失败,错误原因:" + content, ((TextView) splash.findViewById(R.id.hint)).getText().toString());
        // A failed download starts neither the installer nor the main screen.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void pageCheckUpdateAnswersNoUpdate() throws Exception {
        MainActivity activity = TestSupport.startMain();
        PluginResult result = TestSupport.awaitResult(activity, TestSupport.exec(activity, "MACheckUpdate", "checkUpdate", "[]"));
        // No release is held, so the call answers OK; getMessage gives the JSON-encoded string,
        // hence the quotes.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("\"无版本更新\"", result.getMessage());
    }

    @Test
    public void pageFullUpdateOpensTheInstallerToThePackageOnly() throws Exception {
        server.release("V3.42.000.000", "1", "修复问题", "northwind.apk", "apk-bytes".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = TestSupport.startMain();
        java.nio.file.Path filesDir = activity.getFilesDir().toPath();
        // filesDir starts owner-only so the test can see the download open it up: others must gain
        // execute but never write.
        Files.setPosixFilePermissions(filesDir, PosixFilePermissions.fromString("rwx------"));
        acceptPageUpdate(activity);
        grant(activity, 201);

        assertEquals("application/vnd.android.package-archive", awaitStarted(activity).getType());
        // Polled, because the permission change may land after the installer intent is seen.
        TestSupport.waitFor(() -> permissions(filesDir).contains(PosixFilePermission.OTHERS_EXECUTE));
        assertFalse(permissions(filesDir).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void pageUpdateDownloadFailureAnswersAndClosesProgress() throws Exception {
        server.release("V3.42.000.000", "1", "修复问题", "northwind.apk", new byte[]{1});
        MainActivity activity = TestSupport.startMain();
        String id = acceptPageUpdate(activity);
        server.stop();
        grant(activity, 201);

        PluginResult result = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("\"下载失败\"", result.getMessage());
        // The download's ProgressDialog is still the latest dialog, and a failure must have
        // dismissed it.
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageCheckUpdateInstallsResourcesAndRestarts() throws Exception {
        server.release("V3.41.001.003", "2", "页面更新#修复问题", "resource.zip", zip());
        MainActivity activity = TestSupport.startMain();
        String id = TestSupport.exec(activity, "MACheckUpdate", "checkUpdate", "[]");
        TestSupport.waitFor(() -> TestSupport.dialogTitle() != null);
        // The dialog title is the fixed prefix followed by the release version.
        assertEquals("发现新版本：V3.41.001.003", TestSupport.dialogTitle());
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.bt_update).performClick();
        grant(activity, 201);

        PluginResult result = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("\"更新完毕\"", result.getMessage());
        assertEquals("V3.41.001.003", ShareReferenceUtil.get(activity, "versionSaved"));
        assertEquals(PAGE, new String(Files.readAllBytes(new File(activity.getFilesDir(), "www/index.html").toPath()), StandardCharsets.UTF_8));
        // A resource update from the page ends by finishing this MainActivity and starting a fresh
        // one, which then loads the new files.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page's checkUpdate finds the release and the user accepts it; gives the call's id. */
    private static String acceptPageUpdate(MainActivity activity) throws Exception {
        String id = TestSupport.exec(activity, "MACheckUpdate", "checkUpdate", "[]");
        // The dialog appears only once the server has answered, so the title is polled.
        TestSupport.waitFor(() -> TestSupport.dialogTitle() != null && TestSupport.dialogTitle().startsWith("发现新版本"));
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.bt_update).performClick();
        return id;
    }

    /**
     * Turns the checked IOException into a failing assertion, so the call can sit inside a waitFor
     * lambda and a plain assert.
     */
    private static java.util.Set<PosixFilePermission> permissions(java.nio.file.Path path) {
        try {
            return Files.getPosixFilePermissions(path);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Behind the integrity check: the version check finds the release, the user accepts and grants storage. */
    private SplashActivity startSplashUpdate() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The version check begins at initSdk, which the test invokes through
        // TestSupport.callSplash.
        TestSupport.callSplash(splash, "initSdk");
        TestSupport.waitFor(() -> TestSupport.dialogTitle() != null && TestSupport.dialogTitle().startsWith("发现新版本"));
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.bt_update).performClick();
        grant(splash, 220);
        return splash;
    }

    /** The user grants what the app asked for under that request code. */
    private static void grant(Activity activity, int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Pins each flow to its request code: the splash asks under 220, the page under 201.
        assertEquals(requestCode, request.requestCode);
        // Pops the intent left by the permission request itself, so awaitStarted afterwards
        // returns what the update opens.
        shadowOf(activity).getNextStartedActivity();
        // The grant is recorded on the application as well, so later permission checks agree with
        // the result delivered below.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric shows no system prompt, so the result is handed straight to the activity
        // with every entry granted.
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions, granted);
    }

    private static Intent awaitStarted(Activity activity) {
        // A one-slot array lets the lambda keep the intent it popped; each poll consumes at most
        // one queued intent, and the first non-null one is returned.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory, so toByteArray must come after
        // the try block or the archive is incomplete.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // The directory entry comes first so the unpacker meets www/ before www/index.html.
            out.putNextEntry(new ZipEntry("www/"));
            out.putNextEntry(new ZipEntry("www/index.html"));
            out.write(PAGE.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

}
