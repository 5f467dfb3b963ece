/*
 * Robolectric tests for DsWebViewActivity, a web screen built on TencentWebView whose page reaches
 * native methods through a JavaScript interface registered as _dsbridge. setUp starts a file
 * server, publishes its base URL as the app.server system property and opens the screen. Tests
 * then either drive the underlying system WebView's clients through its shadow or call bridge
 * methods as the page would. Synchronous calls return their JSON reply directly; asynchronous ones
 * name a page callback through _dscbstub, and the reply is read from the last script the screen
 * evaluated, so each asynchronous call is paired with its answer in order. tearDown stops the
 * server and destroys the screen unless a test already did.
 */
package cn.zendatec.a.webviewloadplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.org.bjca.anysign.PadInput.find;
import static cn.org.bjca.anysign.PadInput.nextScreen;
import static cn.org.bjca.anysign.PadInput.stroke;
import static cn.org.bjca.anysign.PadInput.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zendatec.a.FakeWeChat;
import cn.zendatec.a.R;
import cn.zendatec.a.TestSupport;

import com.brileza.android.util.Path;
import com.brileza.stub.StubServer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The web-bridge screen, and each native method a page calls through window._dsbridge.call(name, json). */
@RunWith(RobolectricTestRunner.class)
public class DsWebViewActivityTest {
    private static final String PAGE = "https://portal.example/policy.html";

    /**
     * Serves the files in served; its base URL ends with a slash, as the files/ paths appended to
     * it show.
     */
    private StubServer server;
    private File served;
    private ActivityController<DsWebViewActivity> controller;
    private DsWebViewActivity activity;
    private TencentWebView page;
    /** The system web view X5 runs on when its core is not installed. */
    private WebView engine;
    /**
     * Counter behind the callback names, so each asynchronous call in a test gets its own (dscb1,
     * dscb2, ...) and answer can tell a fresh reply from an older one.
     */
    private int callbacks;

    @Before
    public void setUp() throws Exception {
        Thread.currentThread().setName("main"); // as on a phone; ToastUtils tells the main thread by its name
        served = TestSupport.tempDir();
        // Port 0 lets the system pick a free port.
        server = new StubServer(0, served);
        // Set before the screen opens, so anything reading app.server while the screen is set up
        // sees this server.
        System.setProperty("app.server", server.baseUrl());
        // Granted up front so camera, gallery, microphone and location steps go ahead without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(new Intent().putExtra("WebURL", PAGE));
    }

    @After
    public void tearDown() {
        server.stop();
        // A test that destroyed the screen itself, such as the closing test, must not have it
        // driven through the lifecycle a second time.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void open(Intent extras) {
        // setClass lets callers pass an Intent that carries only extras; the component is filled
        // in here.
        controller = Robolectric.buildActivity(DsWebViewActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), DsWebViewActivity.class)).setup();
        activity = controller.get();
        page = activity.findViewById(R.id.webview);
        // getView exposes the system web view underneath, whose shadow records loads, evaluated
        // scripts, clients and interfaces.
        engine = (WebView) page.getView();
    }

    /** The page's window._dsbridge.call(name, {data, _dscbstub}); what call returns. */
    private String call(String name, Object data, String callback) throws Exception {
        // putOpt drops a null callback, so a synchronous call carries no _dscbstub key; e.g. data
        // {"a":1} with callback dscb2 gives {"data":{"a":1},"_dscbstub":"dscb2"}.
        JSONObject arg = new JSONObject().put("data", data).putOpt("_dscbstub", callback);
        // Goes through the interface object directly, the same entry point the page's JavaScript
        // uses.
        return bridge().call(name, arg.toString());
    }

    private TencentWebView.InnerJavascriptInterface bridge() {
        // The object added with addJavascriptInterface under the name _dsbridge.
        return (TencentWebView.InnerJavascriptInterface) shadowOf(engine).getJavascriptInterface("_dsbridge");
    }

    /** An asynchronous call of a _dsb method; the name of the page's callback. */
    private String callAsync(String method, Object data) throws Exception {
        // Pre-increment makes the first name in a test dscb1.
        String callback = "dscb" + (++callbacks);
        call("_dsb." + method, data, callback);
        return callback;
    }

    /** Waits for the value handed to the page's callback (null when none was). */
    private Object answer(String callback) throws Exception {
        String[] script = new String[1];
        // Polls until the last evaluated script is a call of this callback; a reply to an earlier
        // callback does not match.
        TestSupport.waitFor(() -> (script[0] = shadowOf(engine).getLastEvaluatedJavascript()) != null
                && script[0].startsWith(callback + "("));
        // A reply script ends by deleting the callback from window, so each callback answers once.
        assertTrue(script[0].endsWith("delete window." + callback));
        // Takes the text between callback( and .data); and reads its data field, e.g. a script
        // dscb1({"data":"success"}.data);delete window.dscb1 yields success; opt gives null when
        // the reply has no data.
        return new JSONObject(script[0].substring(callback.length() + 1, script[0].indexOf(".data);"))).opt("data");
    }

    private Object ask(String method, Object data) throws Exception {
        return answer(callAsync(method, data));
    }

    private ShadowActivity.IntentForResult started() {
        // Idles the main looper first, so an activity start posted to it has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 6x6 JPEG is enough for code that decodes, measures or Base64-encodes a real image.
            Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void titleBarTakesColoursFromExtrasAndBackGoesBackThenCloses() throws Exception {
        // fontColor comes with a 0x prefix and three digits, and backgroundColor as six bare hex
        // digits; the checks below fix how each is read.
        open(new Intent().putExtra("WebURL", PAGE).putExtra("WebTitle", "保单详情").putExtra("fontColor", "0x333")
                .putExtra("backgroundColor", "FF8800"));
        TextView title = activity.findViewById(R.id.txt_head);
        assertEquals("保单详情", title.getText().toString());
        // The three-digit fontColor 0x333 comes out as #333000.
        assertEquals(Color.parseColor("#333000"), title.getCurrentTextColor());
        assertEquals(Color.parseColor("#ff8800"), ((ColorDrawable) activity.findViewById(R.id.rl_web_head).getBackground()).getColor());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom_tab).getVisibility());
        assertEquals(PAGE, shadowOf(engine).getLastLoadedUrl());

        // With web history available, system back steps back in the page and keeps the screen
        // open, while the title bar's back control closes the screen.
        shadowOf(engine).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(engine).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ll_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAddressShowsEmptyViewWithoutTitleBar() {
        // An intent without WebURL.
        open(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weburl_empty).getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_web_head).getVisibility());
    }

    @Test
    public void loadProgressDialogShowsUntilPageIsLoaded() {
        // Progress below 100 shows the load dialog and blocks network images meanwhile; idling
        // runs the fragment work posted to the looper.
        shadowOf(engine).getWebChromeClient().onProgressChanged(engine, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("progress_dialog"));
        assertTrue(engine.getSettings().getBlockNetworkImage());

        // At 100 the dialog fragment is removed and network images are allowed again.
        shadowOf(engine).getWebChromeClient().onProgressChanged(engine, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("progress_dialog"));
        assertFalse(engine.getSettings().getBlockNetworkImage());
    }

    @Test
    public void closingWipesCookiesAndWebCache() {
        // A cookie and a webcache folder under the files directory exist before the screen is
        // destroyed.
        CookieManager.getInstance().setCookie(PAGE, "session=1");
        File cache = new File(activity.getFilesDir(), "webcache/page");
        cache.mkdirs();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(engine).wasClearCacheCalled());
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        // The whole webcache folder is deleted, not only its contents.
        assertFalse(cache.getParentFile().exists());
    }

    @Test
    public void hasNativeMethodTellsAsyncFromSync() throws Exception {
        // type asyn matches takePhoto, an asynchronous method, while syn does not; all matches
        // either kind, and a name without the _dsb. namespace is not found.
        assertEquals("{\"code\":0,\"data\":true}", call("_dsb.hasNativeMethod", new JSONObject().put("name", "_dsb.takePhoto").put("type", "asyn"), null));
        assertEquals("{\"code\":0,\"data\":false}", call("_dsb.hasNativeMethod", new JSONObject().put("name", "_dsb.takePhoto").put("type", "syn"), null));
        assertEquals("{\"code\":0,\"data\":true}", call("_dsb.hasNativeMethod", new JSONObject().put("name", "_dsb.makeCall").put("type", "all"), null));
        assertEquals("{\"code\":0,\"data\":false}", call("_dsb.hasNativeMethod", new JSONObject().put("name", "takePhoto").put("type", "all"), null));
    }

    @Test
    public void outsideLinksOpenInTheBrowserAndFilePagesReachNoOtherFiles() {
        // A link on the portal's own host is loaded in the web view, yet the client still returns
        // true and starts no activity.
        assertTrue(shadowOf(engine).getWebViewClient().shouldOverrideUrlLoading(engine, "https://portal.example/next.html"));
        assertEquals("https://portal.example/next.html", shadowOf(engine).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Another host goes to the browser, and the web view stays on the last address it loaded.
        assertTrue(shadowOf(engine).getWebViewClient().shouldOverrideUrlLoading(engine, "https://elsewhere.example/"));
        assertEquals("https://portal.example/next.html", shadowOf(engine).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/", browser.getDataString());

        // Pages opened from file: URLs may not read other files or reach other origins.
        assertFalse(engine.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(engine.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, engine.getSettings().getMixedContentMode());
    }

    @Test
    public void badCallsAnswerMinusOne() throws Exception {
        // A non-JSON argument, a name without namespace, an unknown method and hasNativeMethod
        // without a type each get code -1 and no data.
        assertEquals("{\"code\":-1}", bridge().call("_dsb.makeCall", "phoneNum=95511"));
        assertEquals("{\"code\":-1}", call("makeCall", new JSONObject().put("phoneNum", "95511"), null));
        assertEquals("{\"code\":-1}", call("_dsb.noSuchMethod", null, null));
        assertEquals("{\"code\":-1}", call("_dsb.hasNativeMethod", new JSONObject().put("name", "_dsb.takePhoto"), null));
    }

    @Test
    public void nativeCallWaitsForDsinitAndTakesThePageReturnValue() throws Exception {
        List<Object> returned = new ArrayList<>();
        // Calls the page's addValue handler before the page has announced itself; the call is
        // held, so no script runs yet.
        page.callHandler("addValue", new Object[]{1, 2}, returned::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(engine).getLastEvaluatedJavascript());

        // dsinit is the page reporting it is ready; the held call is sent once it arrives.
        assertEquals("{\"code\":0}", call("_dsb.dsinit", null, null));
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(engine).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window._handleMessageFromNative("));
        // The message between the outer parentheses carries method, data as a JSON string of the
        // arguments, and a callbackId.
        JSONObject message = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        assertEquals("addValue", message.getString("method"));
        assertEquals("[1,2]", message.getString("data"));

        // The page's reply names that callbackId, and complete true hands data 3 to the handler.
        call("_dsb.returnValue", new JSONObject().put("id", message.getInt("callbackId")).put("complete", true).put("data", 3), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList((Object) 3), returned);
    }

    @Test
    public void closePageFinishesAndHandsPageDataToOpener() throws Exception {
        // closePage finishes with RESULT_OK and hands its data back to the opener as a JSON string
        // under the closePage extra.
        call("_dsb.closePage", new JSONObject().put("signed", "1"), null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("{\"signed\":\"1\"}", shadowOf(activity).getResultIntent().getStringExtra("closePage"));
    }

    @Test
    public void makeCallDialsDigitsOnly() throws Exception {
        // Digits only are dialled with ACTION_DIAL; a hyphen gets the number refused with a toast
        // and no intent.
        call("_dsb.makeCall", new JSONObject().put("phoneNum", "95511"), null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:95511"), dial.getData());

        call("_dsb.makeCall", new JSONObject().put("phoneNum", "955-11"), null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("参数输入有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchScreenOrientationTurnsTheScreen() throws Exception {
        // orientation 1 turns the screen to landscape and any other value, even an empty one, to
        // portrait; without the key the answer is the org.json exception message.
        assertEquals("success", ask("switchScreenOrientation", new JSONObject().put("orientation", "1")));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("success", ask("switchScreenOrientation", new JSONObject().put("orientation", "")));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("No value for orientation", ask("switchScreenOrientation", new JSONObject()));
    }

    @Test
    public void wxShareSendsToWeChatOrOpensItsStorePage() throws Exception {
        JSONObject text = new JSONObject().put("shareType", "0").put("shareTarget", "1").put("shareDesc", "保单已生效");
        // With FakeWeChat started but not installed, wxShare sends the user to WeChat's store
        // page.
        FakeWeChat.start();
        call("_dsb.wxShare", text, null);
        assertEquals(Uri.parse("market://details?id=com.tencent.mm"), shadowOf(activity).getNextStartedActivity().getData());

        // After install the text goes to WeChat, and shareTarget 1 becomes scene 1.
        List<BaseReq> sent = FakeWeChat.install();
        call("_dsb.wxShare", text, null);
        TestSupport.waitFor(() -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(1, req.scene);
        assertEquals("保单已生效", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void requestLocationAnswersSuccessOncePermitted() throws Exception {
        // Location permissions were granted in setUp, so the request answers success.
        assertEquals("success", ask("requestLocation", null));
    }

    @Test
    public void skipToZMNOpensCompanionAppOrItsStorePage() throws Exception {
        JSONObject login = new JSONObject().put("userName", "agent7").put("userPassword", "p&w").put("publicClassID", "c1");
        // With the companion app absent, the answer is still success and its store page opens.
        assertEquals("success", ask("skipToZMN", login));
        assertEquals(Uri.parse("market://details?id=cn.zendatec.zmn"), shadowOf(activity).getNextStartedActivity().getData());

        PackageInfo zmn = new PackageInfo();
        zmn.packageName = "cn.zendatec.zmn";
        // installPackage makes the package manager report the companion app as present.
        shadowOf(activity.getPackageManager()).installPackage(zmn);
        assertEquals("success", ask("skipToZMN", login));
        Intent launch = shadowOf(activity).getNextStartedActivity();
        // The login values travel URL-encoded in the query, so & in the password becomes %26, and
        // the intent is bound to the companion package.
        assertEquals(Uri.parse("zmn://umeng.com/login?userName=agent7&userPassword=p%26w&publicClassID=c1"), launch.getData());
        assertEquals("cn.zendatec.zmn", launch.getPackage());

        assertEquals("No value for userPassword", ask("skipToZMN", new JSONObject().put("userName", "agent7")));
    }

    @Test
    public void ocrCertificationAnswersTheScannedCard() throws Exception {
        // cardType 2 is passed on as nMainID, together with nFlag 1.
        String callback = callAsync("ocrCertification", new JSONObject().put("cardType", 2));
        ShadowActivity.IntentForResult scan = started();
        assertEquals("com.kernal.passportreader.sdk.CardsCameraActivity", scan.intent.getComponent().getClassName());
        assertEquals(2, scan.intent.getIntExtra("nMainID", -1));
        assertEquals(1, scan.intent.getIntExtra("nFlag", -1));
        File crop = picture(new File(TestSupport.tempDir(), "crop.jpg"));
        // The recognised text is label:value pairs separated by commas; name and ID are filled
        // from it, and the empty signing-authority value leaves signOffice out of the answer.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent()
                .putExtra("recogResult", "姓名:张三,公民身份号码:110101199001011234,签发机关:").putExtra("cutPagePath", crop.getPath()));
        JSONObject card = (JSONObject) answer(callback);
        assertEquals("0", card.getString("returnCode"));
        assertEquals("张三", card.getString("name"));
        assertEquals("110101199001011234", card.getString("ID"));
        assertFalse(card.has("signOffice"));
        assertEquals(crop.getPath(), card.getString("cropImagePath"));
        // The answer also carries returnCode 0, the crop file's path and its Base64 content.
        assertFalse(card.getString("cropImageBase64").isEmpty());

        callback = callAsync("ocrCertification", new JSONObject().put("cardType", 2));
        // A result code other than OK answers with the error extra.
        shadowOf(activity).receiveResult(started().intent, 123, new Intent().putExtra("error", "识别失败"));
        assertEquals("识别失败", answer(callback));
        // Without cardType the answer is the org.json exception message.
        assertEquals("No value for cardType", ask("ocrCertification", new JSONObject()));
    }

    @Test
    public void takePhotoAnswersThePictureFromTheCameraScreen() throws Exception {
        String callback = callAsync("takePhoto", null);
        // The camera is the app's own preview screen, told through filePath where to write.
        ShadowActivity.IntentForResult camera = started();
        assertEquals("cn.zendatec.a.camera.CameraPreviewActivity", camera.intent.getComponent().getClassName());
        String path = camera.intent.getStringExtra("filePath");
        // The picture goes under DCIM/Camera on external storage with an ax_camera_ prefix.
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/DCIM/Camera/ax_camera_"));
        File photo = picture(new File(path));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", path));
        JSONObject answer = (JSONObject) answer(callback);
        assertEquals(path, answer.getString("imgUrl"));
        // size is the file's length in bytes, and imgBase64 its content.
        assertEquals(photo.length(), answer.getLong("size"));
        assertFalse(answer.getString("imgBase64").isEmpty());

        callback = callAsync("takePhoto", null);
        // Result code 1 answers with the error extra, and a cancel answers with no data, so answer
        // gives null.
        shadowOf(activity).receiveResult(started().intent, 1, new Intent().putExtra("error", "相机打开失败"));
        assertEquals("相机打开失败", answer(callback));
        callback = callAsync("takePhoto", null);
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertNull(answer(callback));
    }

    @Test
    public void selectPhotoAnswersOnePictureOrThePaths() throws Exception {
        File one = picture(new File(TestSupport.tempDir(), "a.jpg"));
        // With a limit of 1 the answer is one object holding the picture's path and Base64
        // content.
        String callback = callAsync("selectPhoto", new JSONObject().put("selectLimit", "1"));
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList(one.getPath()))));
        JSONObject picked = (JSONObject) answer(callback);
        assertEquals(one.getPath(), picked.getString("imgUrl"));
        assertFalse(picked.getString("imgBase64").isEmpty());

        callback = callAsync("selectPhoto", new JSONObject().put("selectLimit", "3"));
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList("/p/1.jpg", "/p/2.jpg"))));
        // With a higher limit the answer is a plain array of the chosen paths, two here; org.json
        // writes each slash as \/.
        assertEquals("[\"\\/p\\/1.jpg\",\"\\/p\\/2.jpg\"]", answer(callback).toString());

        callback = callAsync("selectPhoto", new JSONObject().put("selectLimit", "3"));
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        // A cancel answers with a text rather than null, unlike takePhoto.
        assertEquals("取消操作", answer(callback));
        assertEquals("No value for selectLimit", ask("selectPhoto", new JSONObject()));
    }

    @Test
    public void liveMethodsCheckTheirInput() throws Exception {
        // watchRecord without a room id answers status 2 and a message.
        JSONObject answer = (JSONObject) ask("watchRecord", new JSONObject().put("proa_user_id", "u"));
        assertEquals(2, answer.getInt("status"));
        assertEquals("回看房间号码不能为空", answer.getString("errorMessage"));
        answer = (JSONObject) ask("watchLive", new JSONObject());
        assertEquals("直播房间号码不能为空", answer.getString("errorMessage"));
        answer = (JSONObject) ask("startLive", new JSONObject().put("room_id", "8").put("proa_user_id", "u"));
        assertEquals("用户名或密码不能为空", answer.getString("errorMessage"));
        // A string that is not valid JSON answers status 1.
        answer = (JSONObject) ask("startLive", "{room_id:");
        assertEquals(1, answer.getInt("status"));
    }

    @Test
    public void cosUploadPassesLinksAndUploadsLocalFiles() throws Exception {
        File local = picture(new File(TestSupport.tempDir(), "claim.jpg"));
        // One entry is already an https link; the other is a local file tagged b for member m1.
        JSONArray files = new JSONArray()
                .put(new JSONObject().put("dataUrl", "https://img.example/a.png").put("tag", "a"))
                .put(new JSONObject().put("dataUrl", local.getPath()).put("memberId", "m1").put("tag", "b"));
        JSONArray done = (JSONArray) ask("cosUpload", files);
        assertEquals(2, done.length());
        // A link passes through as filepath without upload.
        assertEquals("https://img.example/a.png", done.getJSONObject(0).getString("filepath"));
        JSONObject uploaded = done.getJSONObject(1);
        assertEquals("b", uploaded.getString("tag"));
        // A local file gets a cloud path of brileza/, the memberId, 32 hex digits and the file's
        // extension; filename is the last part of that path and filepath an http address.
        assertTrue(uploaded.getString("cloudPath"), uploaded.getString("cloudPath").matches("brileza/m1/[0-9a-f]{32}\\.jpg"));
        assertTrue(uploaded.getString("cloudPath").endsWith(uploaded.getString("filename")));
        assertTrue(uploaded.getString("filepath").startsWith("http://"));

        // A local file without memberId, or an entry without dataUrl, answers with an error text
        // instead of an array.
        assertEquals("获取用户信息的memberId出错！", ask("cosUpload", new JSONArray().put(new JSONObject().put("dataUrl", local.getPath()))));
        assertEquals("获取本地源文件出错！", ask("cosUpload", new JSONArray().put(new JSONObject())));
    }

    @Test
    public void disableJavascriptDialogBlockHoldsAlerts() throws Exception {
        boolean[] confirmed = new boolean[1];
        // JsResult reports through the receiver, and confirmed records whether the alert was
        // confirmed.
        android.webkit.JsResult alert = new android.webkit.JsResult(result -> confirmed[0] = result.getResult());
        // By default the alert is confirmed at once, so it does not hold up the page.
        shadowOf(engine).getWebChromeClient().onJsAlert(engine, PAGE, "已保存", alert);
        assertTrue(confirmed[0]);

        // After disableJavascriptDialogBlock with disable false, an alert is left unanswered.
        assertEquals("{\"code\":0}", call("_dsb.disableJavascriptDialogBlock", new JSONObject().put("disable", false), null));
        confirmed[0] = false;
        shadowOf(engine).getWebChromeClient().onJsAlert(engine, PAGE, "已保存", new android.webkit.JsResult(result -> confirmed[0] = true));
        assertFalse(confirmed[0]);
    }

    @Test
    public void faceDetectComparesTheCapturedFaceOnTheServer() throws Exception {
        JSONObject request = new JSONObject().put("verifyType", "01").put("cardType", "0").put("cardNumber", "110101199001011234")
                .put("cardName", "张三");
        // faceDetect takes its data as a JSON string.
        String callback = callAsync("faceDetect", request.toString());
        ShadowActivity.IntentForResult camera = started();
        File face = picture(new File(camera.intent.getStringExtra("filePath")));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", face.getPath()));
        // The answer's imageBest is the captured file's absolute path.
        assertEquals(face.getAbsolutePath(), ((JSONObject) answer(callback)).getString("imageBest"));

        // An empty cardName is refused with a message.
        assertEquals("姓名不能为空", ask("faceDetect", request.put("cardName", "").toString()));
        // Passing a JSONObject rather than a string answers with the message of the failed cast.
        assertTrue(String.valueOf(ask("faceDetect", request)).contains("cannot be cast"));
    }

    /**
     * Depth-first with the root before its children, returning the first view of the type or null;
     * a view that is not a ViewGroup has no children to search.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger put down on the view, moved through the points and lifted. */
    private static void drag(View view, float... xy) {
        // Coordinates come in x,y pairs: the first pair is a down, the last an up and the rest
        // moves, e.g. drag(v, 1, 1, 1, 1) is a down and an up at (1,1), a tap; a single pair gives
        // only a down, since the first-pair test comes first.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares down time 0, and each is recycled once dispatched.
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void handSignAnswersTheSignatureAndItsRequestFile() throws Exception {
        // The face picture is served by the file server, and cloudPath below points at it.
        picture(new File(served, "face.jpg"));
        JSONObject signer = new JSONObject().put("name", "张三").put("authNo", "110101199001011234").put("authType", "0")
                .put("signTitle", "投保人签名").put("cloudPath", server.baseUrl() + "files/face.jpg").put("signPerson", "zs");
        String callback = callAsync("handSign", signer.toString());
        Intent[] next = new Intent[1];
        // Polls until the signing screen has been started.
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent intent = next[0];
        // The started screen is built from its class name with the same intent, so it receives its
        // extras.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        View root = screen.getWindow().getDecorView();
        // One stroke across the signature view.
        drag(first(root, cn.org.bjca.anysign.core.UI.SignatureView.class), 20, 20, 40, 30, 60, 45, 80, 60);
        ArrayList<View> confirm = new ArrayList<>();
        root.findViewsWithText(confirm, "确认", View.FIND_VIEWS_WITH_TEXT);
        // The confirm control gets a down and an up at one point.
        drag(confirm.get(0), 1, 1, 1, 1);

        JSONObject signed = (JSONObject) answer(callback);
        // handSign's answer has an empty commentImagePath, an image whose name starts with
        // signPerson and _sign_, and a non-empty request file.
        assertEquals("", signed.getString("commentImagePath"));
        assertTrue(new File(signed.getString("imagePath")).getName().startsWith("zs_sign_"));
        assertTrue(new File(signed.getString("txtPath")).length() > 0);

        // An empty authNo is refused with a message; putting null removes signPerson, so
        // handComment answers the org.json exception message.
        assertEquals("证件号码为空", ask("handSign", signer.put("authNo", "").toString()));
        assertEquals("No value for signPerson", ask("handComment", signer.put("authNo", "1").put("signPerson", null)));
    }

    @Test
    public void handCommentAnswersTheCommentAndSignatureImages() throws Exception {
        // Here cloudPath is a bare file name, with the picture placed in Path's cache folder.
        picture(new File(Path.getCachePath(), "face.jpg"));
        String callback = callAsync("handComment", new JSONObject().put("name", "张三").put("authNo", "110101199001011234")
                .put("authType", "0").put("signTitle", "投保人签名").put("cloudPath", "face.jpg").put("signPerson", "zs"));
        // nextScreen, find, stroke and tap come from PadInput.
        Activity comment = nextScreen(activity);
        View pad = find(comment.getWindow().getDecorView(),
                cn.org.bjca.anysign.android.api.core.UI.SignatureView.class, null);
        for (int i = 0; i < 40; i++) { // the sentence to copy has 40 characters
            stroke(pad);
            // Each stroke is followed by a second of main-looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Thread.sleep(1000); // the one-second guard between two pads
        // Confirming the comment pad leads on to the signature screen.
        tap(find(comment.getWindow().getDecorView(), View.class, "确定"));
        View root = nextScreen(activity).getWindow().getDecorView();
        stroke(find(root, cn.org.bjca.anysign.core.UI.SignatureView.class, null));
        tap(find(root, TextView.class, "确认"));

        // The answer holds a comment image named with zs_comment_, and non-empty signature image
        // and request files.
        JSONObject signed = (JSONObject) answer(callback);
        File commentImage = new File(signed.getString("commentImagePath"));
        assertTrue(commentImage.getName().startsWith("zs_comment_"));
        assertTrue(commentImage.length() > 0);
        assertTrue(new File(signed.getString("imagePath")).length() > 0);
        assertTrue(new File(signed.getString("txtPath")).length() > 0);
    }

    /** A long press on the page's image and a choice from the menu it opens. */
    private void longPressImage(String url, String choice) throws Exception {
        // The web view now reports an image at url under the finger, and that image is what the
        // menu acts on.
        shadowOf(engine).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // The platform's web view hands a long press back to View's own handling, which the shadow
        // web view does not; that handling is called here.
        Method longClick = View.class.getDeclaredMethod("performLongClickInternal", float.class, float.class);
        longClick.setAccessible(true);
        // Returns true when the long press was handled, here by opening the menu dialog.
        assertTrue((Boolean) longClick.invoke(engine, 10f, 10f));
        ArrayList<View> rows = new ArrayList<>();
        // The text found sits inside a menu row; its parent is clicked as the row.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, choice, View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
    }

    @Test
    public void longPressedImageIsSavedToTheGallery() throws Exception {
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        byte[] png = Files.readAllBytes(picture(new File(served, "banner.png")).toPath());
        // A data: URL is decoded and written to DCIM/Camera under a save_ name, with the same
        // bytes.
        longPressImage("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), "保存到手机");
        File[] saved = gallery.listFiles((dir, name) -> name.startsWith("save_"));
        assertEquals(1, saved.length);
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast comes from work posted to the looper, so the looper is idled before reading
        // it.
        assertEquals("图片已保存至" + gallery + "文件夹中", ShadowToast.getTextOfLatestToast());

        // An http image is downloaded under its own file name.
        longPressImage(server.baseUrl() + "files/banner.png", "保存到手机");
        File downloaded = new File(gallery, "banner.png");
        // Each saved file is announced with a media scanner broadcast; two in all means the
        // download has been saved and announced.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(b -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction())).count() == 2);
        assertArrayEquals(png, Files.readAllBytes(downloaded.toPath()));
        // The second broadcast names the downloaded file.
        assertEquals(Uri.fromFile(downloaded), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1).getData());
    }

    @Test
    public void longPressedImageIsSentToWeChatFriends() throws Exception {
        byte[] png = Files.readAllBytes(picture(new File(served, "banner.png")).toPath());
        List<BaseReq> sent = FakeWeChat.install();
        // Sending to friends also decodes the data URL and keeps one save_ copy in the cache
        // folder.
        longPressImage("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), "发送给朋友");
        TestSupport.waitFor(() -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // Friends map to the session scene, with the image bytes attached.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        assertEquals(1, new File(Path.getCachePath()).list((dir, name) -> name.startsWith("save_")).length);
    }

    @Test
    public void fileInputGetsAPhotoFromTheCamera() throws Exception {
        Uri[][] chosen = new Uri[1][];
        assertTrue(shadowOf(engine).getWebChromeClient().onShowFileChooser(engine, uris -> chosen[0] = uris, null));
        ShadowActivity.IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a content URI under the app's own provider authority.
        assertTrue(output.toString(), output.toString().startsWith("content://cn.zendatec.a.provider/"));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, chosen[0]);

        assertTrue(shadowOf(engine).getWebChromeClient().onShowFileChooser(engine, uris -> chosen[0] = uris, null));
        // A cancel hands null to the page.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);

        // A camera app that answers with an empty intent: the picture is still the one it wrote.
        assertTrue(shadowOf(engine).getWebChromeClient().onShowFileChooser(engine, uris -> chosen[0] = uris, null));
        camera = started();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, chosen[0]);
        // X5's older file input callback, which takes one address.
        Uri[] one = new Uri[1];
        Object client = shadowOf(engine).getWebChromeClient();
        // getMethod finds the public openFileChooser on the client's class; setAccessible allows
        // the call even when that class itself is not public.
        Method openFileChooser = client.getClass().getMethod("openFileChooser", android.webkit.ValueCallback.class, String.class, String.class);
        openFileChooser.setAccessible(true);
        openFileChooser.invoke(client, (android.webkit.ValueCallback<Uri>) uri -> one[0] = uri, "image/*", "camera");
        camera = started();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The single URI handed back is the camera intent's output address.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), one[0]);
    }
}
