/*
 * Tests BJCAAnySignSignatureAPI, which shows one signature pad per added object on its own screen
 * and reports each result or cancel to a listener. setUp empties the shared signature list, builds
 * the API on a Robolectric activity and records every SignResult and every cancelled index for the
 * tests to read. FramingCamera is registered so the camera path gets a decodable JPEG, and openPad
 * fires the preview's surface callbacks so that path actually runs. Recognition tests point
 * BJCAAnySignOCRCapture at a local HTTP server. That server is either the one from TestSupport,
 * which tearDown stops, or one built inline to capture the request body.
 */
package cn.org.bjca.anysign.core;

import static cn.org.bjca.anysign.PadInput.find;
import static cn.org.bjca.anysign.PadInput.nextScreen;
import static cn.org.bjca.anysign.PadInput.stroke;
import static cn.org.bjca.anysign.PadInput.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.text.Editable;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.plugin.bean.Constants;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;
import cn.org.bjca.anysign.core.UI.SignatureSpan;
import cn.zendatec.a.TestSupport;

import com.brileza.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-alone signature API: its pad on its own screen, the camera photo taken as the signer
 * confirms, and handwriting recognition against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BJCAAnySignSignatureAPITest.FramingCamera.class)
public class BJCAAnySignSignatureAPITest {
    /** A camera whose pictures show a plain grey frame (Robolectric's own gives empty pictures). */
    @Implements(Camera.class)
    public static class FramingCamera extends ShadowCamera {
        /**
         * The Camera this shadow belongs to, passed back to the JPEG callback with the picture.
         */
        @RealObject
        private Camera camera;

        /**
         * Ignores the shutter and raw callbacks. It calls only the JPEG callback, before
         * returning, with a 64 by 48 grey frame compressed at quality 90.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565);
            frame.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /**
     * Filled by the listener from setUp: one SignResult per confirmed signature, and the index of
     * each cancelled pad.
     */
    private final List<SignResult> results = new ArrayList<>();
    private final List<Integer> cancels = new ArrayList<>();
    private Activity activity;
    private BJCAAnySignSignatureAPI api;
    private StubServer server;

    @Before
    public void setUp() {
        // The list belongs to a getInstance singleton. Without emptying it, objects from an
        // earlier test would still be queued ahead of this test's own.
        BJCAAnySignAnySignMemcache.getInstance().getSignatureObjs().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new BJCAAnySignSignatureAPI(activity);
        api.setOnSignatureResultListener(new OnSignatureResultListener() {
            @Override
            public void onSignResult(SignResult result) {
                results.add(result);
            }

            @Override
            public void onCancel(int index, SignatureType signType) {
                cancels.add(index);
            }

            // Dismissals are not recorded; no test here reads them.
            @Override
            public void onDismiss(int index, SignatureType signType) {
            }
        });
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Adds a signature object with only its name set and fails unless addSignatureObj returns 0.
     * The object is returned so a test can turn on the camera or recognition before its pad opens.
     */
    private BJCAAnySignSignatureObj add(String name) {
        BJCAAnySignSignatureObj obj = new BJCAAnySignSignatureObj();
        obj.signName = name;
        assertEquals(0, api.addSignatureObj(obj));
        return obj;
    }

    /** Opens the pad of the next signature; with the camera on, the system creates the preview's surface. */
    private View openPad() throws Exception {
        assertEquals(0, api.showSignatureDialog());
        View root = nextScreen(activity).getWindow().getDecorView();
        Preview preview = find(root, Preview.class, null);
        // Without the camera the screen has no Preview, and find gives null.
        if (preview != null) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview)).getFakeSurfaceHolder();
            // Iterates over a copy, so a callback that adds or removes holder callbacks while
            // running cannot disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        return root;
    }

    private void signAndConfirm(View root) {
        stroke(find(root, cn.org.bjca.anysign.core.UI.SignatureView.class, null));
        tap(find(root, TextView.class, "确认"));
    }

    @Test
    public void padShowsAndReturnsTheSignature() throws Exception {
        BJCAAnySignSignatureObj first = add("张三");
        add("李四");
        View root = openPad();
        // Confirming a pad with nothing written only shows the 请输入签名信息 toast and reports no
        // result.
        tap(find(root, TextView.class, "确认"));
        assertEquals("请输入签名信息", ShadowToast.getTextOfLatestToast());
        signAndConfirm(root);
        // The result carries index 0, a non-empty bitmap and point stack, and the added object
        // gets its Image filled.
        assertEquals(0, results.get(0).signIndex);
        assertTrue(results.get(0).signature.getWidth() > 0);
        assertTrue(results.get(0).pointStack.length() > 0);
        assertTrue(first.Image.length() > 0);

        // The next pad belongs to the second object. Cancelling it reports index 1 and adds no
        // result.
        tap(find(openPad(), TextView.class, "取消"));
        assertEquals(Integer.valueOf(1), cancels.get(0));
        assertEquals(1, results.size());

        add("王五");
        // Clearing the memcache after a third object was added starts a new session. The next open
        // then returns ERROR_WRONG_SIGNINDEX instead of showing that object's pad.
        BJCAAnySignAnySignMemcache.getInstance().clearAll(); // a new session
        assertEquals(BJCAAnySignSignatureAPI.ERROR_WRONG_SIGNINDEX, api.showSignatureDialog());
    }

    @Test
    public void longNameIsWrittenOneCharacterAtATimeInAnyOrder() throws Throwable {
        BJCAAnySignSignatureObj obj = new BJCAAnySignSignatureObj();
        // Builds the pad directly for a five-character name and sets its view as the activity's
        // content so strokes reach it.
        obj.signName = "欧阳明月光";
        BJCAAnySignBjcaSingleInputApiNew pad = new BJCAAnySignBjcaSingleInputApiNew(activity, obj);
        pad.showSignatureDialog();
        activity.setContentView(pad.getMySingleView());
        for (int cursor : new int[]{-1, -1, 0, 8}) { // at the end twice, then first, then third
            if (cursor >= 0) {
                pad.mInputView.setSelection(cursor);
            }
            stroke(pad.mSignView);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Editable text = pad.mInputView.getEditableText();
        SignatureSpan[] spans = text.getSpans(0, text.length(), SignatureSpan.class);
        // Four strokes give four spans. The inserts at cursors 0 and 8 must have renumbered the
        // earlier spans, so each span's start / 4 equals its index.
        assertEquals(4, spans.length);
        for (SignatureSpan span : spans) {
            assertEquals(text.getSpanStart(span) / 4, span.index);
        }
        // Scaling by 1.0 yields a non-empty image of what is written so far.
        assertTrue(pad.superSignScaleSignature(1.0f).getWidth() > 0);

        tap(find(pad.getMySingleView(), ImageButton.class, null)); // deletes the character just written
        stroke(pad.mSignView); // and writes it again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Confirming gathers the strokes of the four written characters into
        // obj.pointStrackString.
        pad.confirm();
        // the strokes of four characters, each block shifted by its slot's screen width
        int blockWidth = ConfigManager.getInstance(activity).getScreenWidthPixals();
        // Each line begins with an x value. With screen width W, a point in the fourth slot lies
        // between 3W and 4W, so every x stays below 4W.
        for (String point : obj.pointStrackString.split("\n")) {
            assertTrue(Integer.parseInt(point.split(",")[0]) < 4 * blockWidth);
        }
    }

    @Test
    public void ownPadConfirmsOnceItsScreenHasClosed() throws Throwable {
        BJCAAnySignSignatureObj obj = new BJCAAnySignSignatureObj();
        // An anonymous subclass whose showSignatureDialog does nothing and whose view is the
        // doodle view, so confirm can be driven without opening a screen.
        BJCAAnySignAbsSingleInputApi pad = new BJCAAnySignAbsSingleInputApi(activity, obj) {
            @Override
            public void showSignatureDialog() {
            }

            @Override
            public View getMySingleView() {
                return getDoodleView();
            }
        };
        stroke(pad.getDoodleView());
        // Confirming with a stroke on the pad finishes the activity that hosts it.
        pad.confirm();
        assertTrue(activity.isFinishing());
        pad.confirm(); // nothing written since
        assertEquals("请输入签名信息", ShadowToast.getTextOfLatestToast());
        // A new stroke lets confirm go through again and fill pointStrackString.
        stroke(pad.getDoodleView());
        pad.confirm();
        assertTrue(obj.pointStrackString.length() > 0);
    }

    @Test
    public void cameraPhotoGoesWithTheSignatureAndNeedsAFaceWhenAsked() throws Exception {
        // The camera permission is granted and camera 0 is registered as front-facing, so the pad
        // opens its preview.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        add("张三").openCamera = true;
        signAndConfirm(openPad());
        // eviPic holds the bytes FramingCamera produced as the signer confirmed.
        byte[] photo = results.get(0).eviPic;
        assertEquals((byte) 0xFF, photo[0]); // a JPEG
        assertEquals((byte) 0xD8, photo[1]);

        BJCAAnySignSignatureObj faced = add("李四");
        faced.openCamera = true;
        // The grey frame holds no face, so with face detection on the photo is refused with
        // Constants.PHOTO_NO_FACE_INFORM_REJECT. No second result is reported and this object's
        // Image stays null.
        faced.openFaceDetection = true;
        signAndConfirm(openPad());
        TestSupport.waitFor(() -> Constants.PHOTO_NO_FACE_INFORM_REJECT.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, results.size());
        assertNull(faced.Image);
    }

    @Test
    public void recognitionSendsTheCallersSettings() throws Exception {
        // A one-element array lets the handler lambda hand the request body back to the test
        // thread.
        String[] request = new String[1];
        // Port 0 on the loopback address lets the system choose a free port, which is read back to
        // build IPAddress.
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/hwr", exchange -> {
            request[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The answer carries errCode 10100 and an empty result list; only the request that was
            // sent is checked.
            byte[] answer = "{\"errCode\":\"10100\",\"result\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        service.start();
        try {
            BJCAAnySignOCRCapture capture = new BJCAAnySignOCRCapture();
            capture.IPAddress = "http://127.0.0.1:" + service.getAddress().getPort() + "/hwr";
            capture.appID = "app-7";
            capture.serviceID = "hwr-9";
            capture.language = BJCAAnySignOCRCapture.OcrLanguage.CHT;
            capture.text = "張";
            api.startOCR(capture);
            // The request body is read only after the server stops, so recognition must have sent
            // it before returning.
            BJCAAnySignOCRObj.getSingleton().recognition(new StringBuilder("12,30,-1,-1"), "張");
        } finally {
            service.stop(0);
        }
        // appID is sent as userID and serviceID under its own name. CHT is sent as lang 2, and the
        // text is sent encoded.
        JSONObject sent = new JSONObject(request[0]);
        assertEquals("app-7", sent.getString("userID"));
        assertEquals("hwr-9", sent.getString("serviceID"));
        assertEquals("2", sent.getJSONObject("hwrInfo").getString("lang"));
        assertEquals("5by1", sent.getJSONObject("hwrInfo").getString("text")); // Base64 of the UTF-8 text
    }

    @Test
    public void recognitionAsksTheServiceAndRefusesWhatItDoesNotRecognise() throws Exception {
        // Kept in a field so tearDown stops it even when an assertion fails.
        server = TestSupport.startServer();
        BJCAAnySignOCRCapture capture = new BJCAAnySignOCRCapture();
        capture.IPAddress = server.baseUrl() + "hwr";
        assertEquals(0, api.startOCR(capture));
        BJCAAnySignOCRObj recognizer = BJCAAnySignOCRObj.getSingleton();
        // Three numbers give INCOMPLETE_DATA_ITEM. A list ending in -1,-1 reaches the service,
        // whose empty result gives RECOGNITION_RESULT_EMPTY.
        assertEquals(recognizer.INCOMPLETE_DATA_ITEM, recognizer.recognition(new StringBuilder("12,30,40"), "张"));
        assertEquals(recognizer.RECOGNITION_RESULT_EMPTY, recognizer.recognition(new StringBuilder("12,30,-1,-1"), "张"));

        // With recognition on, confirming sends the signature to the service. The errCode 10100 it
        // answers with is shown as a toast, the pad is cleared and no result is reported.
        add("张三").isdistinguish = true;
        View root = openPad();
        signAndConfirm(root);
        TestSupport.waitFor(() -> "10100".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(find(root, cn.org.bjca.anysign.core.UI.SignatureView.class, null).hasContent);
        assertTrue(results.isEmpty());
    }
}
