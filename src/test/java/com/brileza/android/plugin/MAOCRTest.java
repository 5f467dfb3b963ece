/*
 * Runs the bank-card and certification OCR actions through MainActivity under Robolectric. Each
 * test execs an action, then either builds the scan activity that MainActivity started for result,
 * or waits for the OCR kit's own camera. It then feeds the camera synthetic 640x480 NV21 frames
 * and presses buttons. Robolectric only records startActivityForResult, so each test builds the
 * started screen from its intent. returnResult hands the screen's result back before awaitResult
 * is called. A stub server is started before and stopped after every test. Camera permissions are
 * granted before MainActivity starts.
 */
package com.brileza.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.TestSupport;

import com.brileza.android.constants.Permissions;
import com.brileza.stub.StubServer;
import com.kernal.bankcard.camera.ScanCamera;
import com.kernal.passportreader.sdk.CardsCameraActivity;
import com.kernal.passportreader.sdk.utils.DefaultPicSavePath;
import com.kernal.passportreader.sdk.view.ViewfinderView;
import com.tencent.ocr.sdk.common.OcrSDKKit;

import org.apache.cordova.PluginResult;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/** The page's OCR calls through MainActivity, on to the scan screens or the OCR kit and back. */
@RunWith(RobolectricTestRunner.class)
public class MAOCRTest {
    /**
     * These are ordinals because PluginResult.getStatus returns an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    private MainActivity main;
    /**
     * Created in startApp and stopped in stopServer, once per test.
     */
    private StubServer server;

    @Before
    public void startApp() throws Exception {
        server = TestSupport.startServer();
        // Granted before startMain, so the OCR actions go on to their screens or the kit instead
        // of asking for the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.PERMISSIONS_CAMERA_API33);
        main = TestSupport.startMain();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The argument is put into the array as a string. JSON texts such as the certification
     * requests therefore reach the plugin as strings, not objects.
     */
    private String exec(String service, String action, String arg) throws Exception {
        return TestSupport.exec(main, service, action, new JSONArray().put(arg).toString());
    }

    /** Hands the started screen's result back to MainActivity, as Android does. */
    private void returnResult(ShadowActivity.IntentForResult started, Activity screen) {
        // The original request intent is paired with the result code and data that the screen set
        // before finishing.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A 640x480 NV21 frame: dark, with a bright card over [l,r) x [t,b). */
    private static byte[] frame(int l, int t, int r, int b) {
        // NV21 is a 640*480 luma plane followed by a half-size interleaved chroma plane: 307200 *
        // 3 / 2 = 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, so the picture is grey. The loop below overwrites only the luma
        // plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Luma is 230 inside the card and 20 elsewhere. The right and bottom bounds are
                // exclusive, so frame(0, 0, 0, 0) is dark all over.
                nv21[y * 640 + x] = (byte) (x >= l && x < r && y >= t && y < b ? 230 : 20);
            }
        }
        return nv21;
    }

    /** Waits for the OCR kit to open the camera, then shows it one frame. */
    private static void showKit(byte[] nv21) {
        // The kit opens its camera on its own. Polling its private camera field keeps the frame
        // from being sent before a camera exists to receive it.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(OcrSDKKit.getInstance(), "camera") != null);
        Camera camera = ReflectionHelpers.getField(OcrSDKKit.getInstance(), "camera");
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /**
     * Depth-first search for the first Button whose text equals the given text exactly. It returns
     * null when no button matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        // The instanceof check in the condition also guards the cast. For a leaf view the loop
        // ends before any child is read.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bankCardScanStopsAtTheLicenceAndBackCancels() throws Exception {
        String id = exec("MAOCRBankCard", "getOCRBankCard", "0");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanCamera.class.getName(), started.intent.getComponent().getClassName());
        // Built by hand from the recorded intent, because Robolectric does not launch activities
        // started for result.
        ScanCamera scan = Robolectric.buildActivity(ScanCamera.class, started.intent).setup().get();
        // No real surface exists, so the surface callbacks are called directly. This makes the
        // screen set up the camera that is read right after.
        scan.surfaceCreated(null);
        scan.surfaceChanged(null, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        // the card fills the scan window (the ROI of the 640x480 preview): all four edges are found
        byte[] card = frame(102, 108, 544, 371);
        // The same frame is fed twice before idling. The toast asserted below reports the licence
        // check failing, which is where the scan stops.
        shadowOf(camera).invokePreviewCallback(card);
        shadowOf(camera).invokePreviewCallback(card);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权校验失败，错误码：-10401", ShadowToast.getTextOfLatestToast());

        // The id is looked up by name through getIdentifier at run time, in the scan screen's
        // package.
        scan.findViewById(scan.getResources().getIdentifier("back_camera", "id", scan.getPackageName())).performClick();
        returnResult(started, scan);
        PluginResult result = TestSupport.awaitResult(main, id);
        assertEquals(ERROR, result.getStatus());
        // Backing out of the bank-card scan answers ERROR with an empty message. The certification
        // scan instead answers a cancel text.
        assertEquals("", result.getStrMessage());
    }

    @Test
    public void bankCardScanHardwareBackStopsTheFocusTimer() throws Exception {
        String id = exec("MAOCRBankCard", "getOCRBankCard", "0");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<ScanCamera> controller = Robolectric.buildActivity(ScanCamera.class, started.intent).setup();
        ScanCamera scan = controller.get();
        // Captured before the back key, so it can be probed after the activity is destroyed.
        Timer focus = ReflectionHelpers.getField(scan, "focusTimer");
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();
        try {
            // A cancelled java.util.Timer throws IllegalStateException from schedule. A successful
            // schedule would mean the timer outlived the back key and the teardown.
            focus.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            fail("the focus timer still runs");
        } catch (IllegalStateException cancelled) {
            // the timer was cancelled
        }
        returnResult(started, scan);
        assertEquals(ERROR, TestSupport.awaitResult(main, id).getStatus());
    }

    @Test
    public void bankCardPictureThatCannotBeSavedNamesNoPath() throws Exception {
        // PATH is the scan screen's static picture folder.
        File folder = new File((String) ReflectionHelpers.getStaticField(ScanCamera.class, "PATH"));
        folder.getParentFile().mkdirs();
        // delete followed by createNewFile leaves a regular file where the folder should be.
        // createNewFile returns false if something is still there, and the assert catches that.
        folder.delete();
        assertTrue(folder.createNewFile()); // a file stands where the picture folder belongs
        exec("MAOCRBankCard", "getOCRBankCard", "0");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ScanCamera scan = Robolectric.buildActivity(ScanCamera.class, started.intent).setup().get();
        scan.surfaceCreated(null);
        scan.surfaceChanged(null, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((Camera) ReflectionHelpers.getField(scan, "camera")).invokePreviewCallback(frame(102, 108, 544, 371));
        scan.findViewById(scan.getResources().getIdentifier("imbtn_eject", "id", scan.getPackageName())).performClick();
        scan.findViewById(scan.getResources().getIdentifier("imbtn_takepic", "id", scan.getPackageName())).performClick();
        // The blocking file is removed so that nothing is left at PATH for later tests.
        folder.delete();
        assertTrue(scan.isFinishing());
        // The screen finishes with Success 3 and no Path extra when the picture could not be
        // written.
        assertEquals(3, shadowOf(scan).getResultIntent().getIntExtra("Success", 0));
        assertNull(shadowOf(scan).getResultIntent().getStringExtra("Path"));
    }

    @Test
    public void bankCardByTheKitAnswersWhatTheFrameGives() throws Exception {
        String id = exec("MAOCRBankCard", "getOCRBankCard", "1");
        // Only the luma plane is filled, with stripes that change every 4 bytes; the chroma bytes
        // stay 0. Unlike the flat frame of the blurred-picture test, this frame is answered OK,
        // but with an empty card number.
        byte[] stripes = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 640 * 480; i++) {
            stripes[i] = (byte) ((i / 4) % 2 == 0 ? 20 : 230);
        }
        showKit(stripes);
        PluginResult result = TestSupport.awaitResult(main, id);
        assertEquals(OK, result.getStatus());
        JSONObject reply = new JSONObject(result.getMessage());
        assertEquals("TencentSDK", reply.getString("serviceSystem"));
        assertEquals("", reply.getString("cardNumber"));
        // 36 characters is the length of a UUID in its usual hyphenated text form.
        assertEquals(36, reply.getString("requestId").length());
        // The kit's frame is still saved as a picture with content, even though no number was
        // read.
        assertTrue(new File(reply.getString("imagePath")).length() > 0);
    }

    @Test
    public void idCardByTheKitRefusesABlurredPicture() throws Exception {
        String id = exec("MAOCRCertification", "getCertification", "{\"certType\":\"2\",\"serviceSystem\":\"1\"}");
        // A frame with no card at all, since luma is 20 everywhere.
        showKit(frame(0, 0, 0, 0));
        PluginResult result = TestSupport.awaitResult(main, id);
        assertEquals(ERROR, result.getStatus());
        assertEquals("识别后的证件照片较模糊，请重试！", result.getStrMessage());
    }

    @Test
    public void idCardScanAnswersNothingReadWithThePicture() throws Exception {
        // serviceSystem 0 opens the scan activity. In the blurred-picture test, 1 goes to the kit
        // instead.
        String id = exec("MAOCRCertification", "getCertification", "{\"certType\":\"2\",\"serviceSystem\":\"0\"}");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CardsCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("nFlag", 0));
        CardsCameraActivity scan = Robolectric.buildActivity(CardsCameraActivity.class, started.intent).setup().get();
        scan.surfaceCreated(null);
        // Here surfaceCreated alone is enough for the camera field to be set before a frame is
        // fed.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        shadowOf(camera).invokePreviewCallback(frame(100, 100, 540, 380));
        // The shutter has no id lookup here. It is found by its label in the window's view tree.
        button(scan.getWindow().getDecorView(), "拍照").performClick();
        returnResult(started, scan);

        PluginResult result = TestSupport.awaitResult(main, id);
        assertEquals(ERROR, result.getStatus());
        // On this failure the message is itself JSON. It still names the saved source picture.
        JSONObject error = new JSONObject(result.getMessage());
        assertEquals("1000", error.getString("errorCode"));
        assertEquals("WintoneSDK", error.getString("serviceSystem"));
        assertTrue(new File(error.getString("srcImagePath")).length() > 0);
    }

    @Test
    public void idCardScanBackIsACancel() throws Exception {
        // With certType 3 and no serviceSystem, a scan screen is still started for result.
        String id = exec("MAOCRCertification", "getCertification", "{\"certType\":\"3\"}");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CardsCameraActivity scan = Robolectric.buildActivity(CardsCameraActivity.class, started.intent).setup().get();
        // Pressing back before any frame is fed is answered as a user cancel.
        scan.onBackPressed();
        returnResult(started, scan);
        assertEquals("用户取消OCR识别", TestSupport.awaitResult(main, id).getStrMessage());
    }

    @Test
    public void idCardResultLabelsBecomeReplyKeys() throws Exception {
        String id = exec("MAOCRCertification", "getCertification", "{\"certType\":\"2\",\"serviceSystem\":\"0\"}");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // A canned scan result of label:value pairs joined by commas. It is handed back as
        // RESULT_OK, so the mapping from labels to reply keys is tested without a camera.
        Intent result = new Intent().putExtra("recogResult",
                "姓名:张三,性别:男,公民身份号码:110101199001011234,有效期限:2010.07.01-2020.07.01,备注:a:b,证件类型:居民身份证")
                .putExtra("cutPagePath", "/c.jpg").putExtra("fullPagePath", "/f.jpg").putExtra("headImagePath", "/h.jpg");
        // Delivered straight to MainActivity; no scan screen is built in this test.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);

        JSONObject reply = new JSONObject(TestSupport.awaitResult(main, id).getMessage());
        assertEquals("张三", reply.getString("name"));
        assertEquals("男", reply.getString("sex"));
        assertEquals("110101199001011234", reply.getString("ID"));
        assertEquals("2010.07.01-2020.07.01", reply.getString("validDuration"));
        assertEquals("/f.jpg", reply.getString("srcImagePath"));
        assertEquals("0", reply.getString("returnCode"));
        // "备注:a:b" has two colons and 证件类型 has no key: both are left out
        assertEquals(10, reply.length());
    }

    @Test
    public void idCardViewFromALayoutDrawsAndPicturesWithoutAPathGoToTheAppFolder() {
        // Built with an empty attribute set, the way inflating a layout constructs it.
        ViewfinderView finder = new ViewfinderView(main, Robolectric.buildAttributeSet().build());
        // Laid out at preview size, so that draw works with real, non-zero bounds.
        finder.layout(0, 0, 640, 480);
        finder.draw(new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
        String folder = main.getFilesDir().getPath() + "/brileza/cache/";
        // A null or empty path both fall back to brileza/cache/ under the app's files folder, and
        // that folder is created as a result.
        assertTrue(new DefaultPicSavePath((String) null).getFullPicPath().startsWith(folder));
        assertTrue(new DefaultPicSavePath("").getCropPicPath().startsWith(folder));
        assertTrue(new File(folder).isDirectory());
    }
}
