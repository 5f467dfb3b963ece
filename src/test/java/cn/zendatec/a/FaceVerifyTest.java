/*
 * Runs a page's face-verification call end to end, starting each test with a StubServer, the
 * camera and media permissions granted, and a new MainActivity. verify() stands in for the steps a
 * person takes. It runs the plugin call and takes the FaceVerifyActivity intent that MainActivity
 * started. It builds that activity, writes the given bytes where the camera intent says to save
 * the picture, and feeds back the camera's result. It then relays the face screen's result to
 * MainActivity and waits for the plugin's answer. Answer messages are JSON-encoded, so string
 * results carry their quotes.
 */
package cn.zendatec.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A page's face verification: MAFaceVerify → MainActivity.startFaceDetect → FaceVerifyActivity → camera → server compare. */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {
    /**
     * These few bytes serve as the captured picture; the first test expects them back unchanged at
     * the imageBest path.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10};
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        main = TestSupport.startMain();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void liveFaceComparedByServerAnswersBestImage() throws Exception {
        PluginResult result = verify(request(), JPEG);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // imageBest is a local file path that must hold exactly the picture bytes the camera
        // wrote.
        String best = new JSONObject(result.getMessage()).getString("imageBest");
        assertArrayEquals(JPEG, Files.readAllBytes(new File(best).toPath()));
    }

    @Test
    public void compareRefusedAnswersServerMessage() throws Exception {
        // The server refuses bytes that are not a picture, and its text comes back as the ERROR
        // message.
        PluginResult result = verify(request(), "not a picture".getBytes());
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("\"未采集到有效的人脸照片\"", result.getMessage());
    }

    @Test
    public void cameraFailureAnswersItsErrorAndBackAnswersCancel() throws Exception {
        // Result code 1 carries the error extra, and its text becomes the answer. RESULT_CANCELED
        // with no intent answers the cancel message.
        assertEquals("\"照片保存失败\"", verify(request(), JPEG, 1, "照片保存失败").getMessage());
        assertEquals("\"用户取消人脸识别\"", verify(request(), JPEG, Activity.RESULT_CANCELED, null).getMessage());
    }

    @Test
    public void missingNameIsRefusedBeforeTheCamera() throws Exception {
        JSONObject request = request();
        request.remove("cardName");
        PluginResult result = TestSupport.awaitResult(main, exec(request));
        assertEquals("\"姓名不能为空\"", result.getMessage());
        // No activity was started, so the check on cardName happens before any screen opens.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    private static JSONObject request() throws Exception {
        // These are the fields a valid request carries; tests remove one of them to check the
        // refusals.
        return new JSONObject().put("verifyType", "01").put("cardType", "01").put("cardNumber", "110101199001011234").put("cardName", "张三");
    }

    private String exec(JSONObject request) throws Exception {
        return TestSupport.exec(main, "MAFaceVerify", "invokeFaceDetect", new JSONArray().put(request.toString()).toString());
    }

    /** The user looks into the camera; the picture it takes holds the given bytes. */
    private PluginResult verify(JSONObject request, byte[] picture) throws Exception {
        return verify(request, picture, Activity.RESULT_OK, null);
    }

    /** The camera screen answers resultCode: OK with the picture, else its error text when there is one. */
    private PluginResult verify(JSONObject request, byte[] picture, int resultCode, String error) throws Exception {
        String id = exec(request);
        Intent faceIntent = shadowOf(main).getNextStartedActivity();
        FaceVerifyActivity face = Robolectric.buildActivity(FaceVerifyActivity.class, faceIntent).setup().get();
        Intent camera = shadowOf(face).getNextStartedActivity();
        // The camera intent names the file the picture must be written to, and the test writes it
        // there before answering.
        String path = camera.getStringExtra("filePath");
        Files.write(new File(path).toPath(), picture);
        // With RESULT_OK the result intent repeats the filePath. Otherwise it carries the error
        // text, or there is no intent when error is null.
        shadowOf(face).receiveResult(camera, resultCode, resultCode == Activity.RESULT_OK
                ? new Intent().putExtra("filePath", path) : error == null ? null : new Intent().putExtra("error", error));
        // Waits until the face screen finishes, so its result code and intent are final before
        // being relayed to MainActivity.
        TestSupport.waitFor(face::isFinishing);
        shadowOf(main).receiveResult(faceIntent, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        return TestSupport.awaitResult(main, id);
    }
}
