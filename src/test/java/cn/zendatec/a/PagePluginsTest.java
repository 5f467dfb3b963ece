/*
 * Drives the app's Cordova plugins on a Robolectric main screen the way a page would. Each test
 * builds and sets up its own MainActivity, sends a service, action and JSON-args call through
 * TestSupport.exec, and waits for the queued PluginResult with awaitResult. Shadows supply the
 * device side: granted permissions, installed packages, the build's manufacturer, the location
 * manager, external storage and a media content provider. Assertions then check both the answer's
 * status or text and its effect on the activity, such as its requested orientation or the next
 * intent it started.
 */
package cn.zendatec.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zendatec.a.webviewloadplugin.SystemWebViewActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;

/** The device, system and page plugins as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PagePluginsTest {
    /**
     * Statuses are compared as ordinals because PluginResult.getStatus returns an int, not the
     * enum.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so it is fully running
        // before any plugin call reaches it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Sends one page call and then runs the main looper until an answer for its callback id is
     * queued; a call that never answers fails with "timed out" after about 10 s.
     */
    private PluginResult call(String service, String action, String argsJson) throws Exception {
        return TestSupport.awaitResult(activity, TestSupport.exec(activity, service, action, argsJson));
    }

    /**
     * Permissions are granted on the application's shadow, so checks made through the activity's
     * context see them as well.
     */
    private void grant(String... permissions) {
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(permissions);
    }

    @Test
    public void orientationFollowsTheType() throws Exception {
        // Each type string maps to one requested orientation: HORIZONTAL to landscape, VERTICAL to
        // portrait and AUTO to sensor, and both the answer text and the activity's state are
        // checked.
        assertEquals("成功横屏", call("MARequestedOrientation", "setRequestedOrientation", "[{\"type\":\"HORIZONTAL\"}]").getStrMessage());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("成功竖屏", call("MARequestedOrientation", "setRequestedOrientation", "[{\"type\":\"VERTICAL\"}]").getStrMessage());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("物理感应", call("MARequestedOrientation", "setRequestedOrientation", "[{\"type\":\"AUTO\"}]").getStrMessage());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void unregisteredDeviceGetsAnEmptyErrorAfterTheRetry() throws Exception {
        // The timer brackets the call: the plugin must answer ERROR with an empty message, and at
        // least 3000 ms must pass first, which is the retry the test name refers to.
        long start = System.currentTimeMillis();
        PluginResult result = call("MAGetIMEI", "getIMEI", "[]");
        assertEquals(ERROR, result.getStatus());
        assertEquals("", result.getStrMessage());
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }

    @Test
    public void webViewLoadOpensTheSystemWebViewScreen() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        PluginResult result = call("WebViewPlugin", "webViewLoad", "[{\"webUrl\":\"https://example.org/terms.html\",\"webTitle\":\"服务协议\"}]");
        assertEquals(OK, result.getStatus());
        // The plugin only starts the screen; the test then builds that screen from the very intent
        // it sent, so the title and URL it shows come from that intent's contents.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemWebViewActivity.class.getName(), intent.getComponent().getClassName());

        SystemWebViewActivity screen = Robolectric.buildActivity(SystemWebViewActivity.class, intent).setup().get();
        assertEquals("服务协议", ((TextView) screen.findViewById(R.id.txt_head)).getText().toString());
        assertEquals("https://example.org/terms.html", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());

        // Without webUrl the call is refused, and only the start of the message is fixed.
        result = call("WebViewPlugin", "webViewLoad", "[{\"webTitle\":\"服务协议\"}]");
        assertTrue(result.getStrMessage().startsWith("传参有误，"));
    }

    @Test
    public void ringUpCallsOnceTheCallPermissionIsGranted() throws Exception {
        // exec alone is used because this call does not answer at once; it first starts the
        // platform's permission request.
        TestSupport.exec(activity, "MARingUp", "ringUp", "[\"10086\"]");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Request code 201 with empty arrays models an interrupted request, after which no call
        // intent may follow.
        activity.onRequestPermissionsResult(201, new String[0], new int[0]); // interrupted: no call
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once CALL_PHONE comes back granted under the same code, the pending number is dialled
        // with ACTION_CALL and a tel: URI.
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void skipToZmnOpensTheAppOrItsMarketPage() throws Exception {
        // The name is non-ASCII and the password holds an ampersand, so the later launch URI shows
        // that both are percent-encoded.
        String args = "[{\"userName\":\"张三\",\"userPassword\":\"p&1\",\"publicClassID\":\"7\"}]";
        assertEquals(OK, call("MASkipToZMN", "androidSkipToZMN", args).getStatus());
        // With the target package not installed the answer is still OK and the user is sent to its
        // market page; with the default manufacturer the intent names no store package.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=cn.zendatec.zmn", market.getDataString());
        assertNull(market.getPackage());
        // Setting the manufacturer pins the market intent to that vendor's store package.
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals(OK, call("MASkipToZMN", "androidSkipToZMN", args).getStatus());
        market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=cn.zendatec.zmn", market.getDataString());
        assertEquals("com.huawei.appmarket", market.getPackage());

        // Installing a package under the target's name switches the plugin from the market page to
        // a deep link into that app.
        PackageInfo zmn = new PackageInfo();
        zmn.packageName = "cn.zendatec.zmn";
        zmn.applicationInfo = new ApplicationInfo();
        zmn.applicationInfo.packageName = zmn.packageName;
        shadowOf(activity.getPackageManager()).installPackage(zmn);
        assertEquals(OK, call("MASkipToZMN", "androidSkipToZMN", args).getStatus());
        Intent launch = shadowOf(activity).getNextStartedActivity();
        // Worked example: the name's UTF-8 bytes become %E5%BC%A0%E4%B8%89 and p&1 becomes p%261,
        // so the ampersand cannot split the query.
        assertEquals("zmn://umeng.com/login?userName=%E5%BC%A0%E4%B8%89&userPassword=p%261&publicClassID=7", launch.getDataString());
        assertEquals("cn.zendatec.zmn", launch.getPackage());

        // Missing password and class id give ERROR even though the app is now installed.
        assertEquals(ERROR, call("MASkipToZMN", "androidSkipToZMN", "[{\"userName\":\"张三\"}]").getStatus());
    }

    @Test
    public void queryFilesFindsOneTypeNewestFirst() throws Exception {
        // External storage must read as mounted for the query to look at the disk at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Files go into two folders, and new.docx is also registered in the media provider below.
        File download = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download");
        File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
        // write takes the modified time in seconds: old.doc at 1000 is older than new.docx at
        // 2000, which fixes the newest-first order expected later.
        File oldDoc = write(download, "old.doc", 1000);
        write(download, "plan.pdf", 3000);
        write(download, "slides.pptx", 4000);
        // empty.docx is created and deleted at once, so exactly two doc results are expected.
        write(download, "empty.docx", 5000).delete();
        File newDocx = write(documents, "new.docx", 2000);
        // Registering the provider under the media authority makes the plugin's MediaStore queries
        // land in its table.
        FakeProvider media = Robolectric.buildContentProvider(FakeProvider.class).create("media").get();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Files.FileColumns.DATA, newDocx.getAbsolutePath());
        row.put(MediaStore.Files.FileColumns.SIZE, newDocx.length());
        media.insert(MediaStore.Files.getContentUri("external"), row);

        // The doc type covers both .doc and .docx, giving two results with the newest first.
        JSONArray docs = new JSONArray(call("MAQueryFile", "queryFiles", "[\"doc\"]").getMessage());
        assertEquals(2, docs.length());
        assertEquals("new.docx", docs.getJSONObject(0).getString("filename"));
        assertEquals("old.doc", docs.getJSONObject(1).getString("filename"));
        // old.doc, which has no media row, comes back with an empty id and its absolute path as
        // dataUrl.
        assertEquals("", docs.getJSONObject(1).getString("id"));
        assertEquals(oldDoc.getAbsolutePath(), docs.getJSONObject(1).getString("dataUrl"));
        // The five bytes of "hello" are formatted as 5.00B.
        assertEquals("5.00B", docs.getJSONObject(1).getString("size"));

        assertEquals("slides.pptx", new JSONArray(call("MAQueryFile", "queryFiles", "[\"ppt\"]").getMessage()).getJSONObject(0).getString("filename"));
        // No .xls file exists, so the call answers ERROR with a fixed message instead of an empty
        // array.
        PluginResult none = call("MAQueryFile", "queryFiles", "[\"xls\"]");
        assertEquals(ERROR, none.getStatus());
        assertEquals("没有搜索到相关文件", none.getStrMessage());
    }

    /**
     * Writes "hello" (5 bytes) into dir, creating missing folders first, stamps its modified time
     * and returns the file.
     */
    private static File write(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("hello");
        }
        // Multiplying by 1000 turns the seconds argument into the milliseconds setLastModified
        // takes; for example, 1000 becomes 1,000,000 ms.
        file.setLastModified(modified * 1000);
        return file;
    }

    @Test
    public void locationIsTheLastKnownOneOrAnErrorWhenOff() throws Exception {
        // Both location permissions are granted so the answer depends only on whether location is
        // switched on.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With location switched off the plugin answers ERROR with a fixed message and no
        // coordinates.
        shadowOf(locationManager).setLocationEnabled(false);
        PluginResult off = call("MAGetLocation", "getLocation", "[]");
        assertEquals(ERROR, off.getStatus());
        assertEquals("定位服务未开启，请打开GPS", off.getStrMessage());

        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(113.26);
        location.setLatitude(23.13);
        // simulateLocation makes this the last known GPS fix; the answer is JSON with longitude
        // before latitude.
        shadowOf(locationManager).simulateLocation(location);
        PluginResult on = call("MAGetLocation", "getLocation", "[]");
        assertEquals(OK, on.getStatus());
        assertEquals("{\"longitude\":113.26,\"latitude\":23.13}", on.getMessage());
    }
}
