package com.brileza.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.R;
import cn.zendatec.a.TestSupport;
import cn.zendatec.a.camera.CameraPreviewActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** A 640x480 NV21 preview frame: white, with the QR code of text when text is given. */
    private static byte[] frame(String text) throws Exception {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, 640 * 480, (byte) 235);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (code.get(x, y)) {
                        nv21[(y + 40) * 640 + x + 120] = 16;
                    }
                }
            }
        }
        return nv21;
    }

    /** Shows the camera screen's surface, which opens its camera, and feeds it one frame. */
    private static void preview(Activity screen, SurfaceView surface, byte[] frame) throws Exception {
        ((SurfaceHolder.Callback) screen).surfaceCreated(surface.getHolder());
        Field field = screen.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        shadowOf((Camera) field.get(screen)).invokePreviewCallback(frame);
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void scanAnswersTheTextAfterTheLastSlash() throws Exception {
        grant();
        MainActivity activity = TestSupport.startMain();
        String id = TestSupport.exec(activity, "MAQRCode", "scan", "[]");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(103, started.requestCode);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        SurfaceView surface = (SurfaceView) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        preview(scanner, surface, frame(null));
        assertFalse(scanner.isFinishing());
        preview(scanner, surface, frame("https://m.example.cn/agent/qr/A12345"));
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        PluginResult result = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("A12345", result.getStrMessage());
    }

    @Test
    public void failedScanBackAndSettingsAnswerAsTheCodeSays() throws Exception {
        MainActivity activity = TestSupport.startMain();
        String id = TestSupport.exec(activity, "MAQRCode", "scan", "[]");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(201, request.requestedPermissions, denied);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("权限设置返回", TestSupport.awaitResult(activity, id).getStrMessage());

        grant();
        id = TestSupport.exec(activity, "MAQRCode", "scan", "[]");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", TestSupport.awaitResult(activity, id).getStrMessage());
        id = TestSupport.exec(activity, "MAQRCode", "scan", "[]");
        scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bundle failed = new Bundle();
        failed.putInt("result_type", 2);
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtras(failed));
        PluginResult result = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("扫描失败", result.getStrMessage());
    }

    @Test
    public void cameraScreenSavesThePictureToFilePath() throws Exception {
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.orientation = 90;
        ShadowCamera.addCameraInfo(0, rear);
        File photo = new File(TestSupport.tempDir(), "ax_camera_1.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class).putExtra("filePath", photo.getPath());
        CameraPreviewActivity screen = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        preview(screen, screen.findViewById(R.id.surface_view), frame("photo"));
        screen.findViewById(R.id.btn_take).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(photo.getPath(), shadowOf(screen).getResultIntent().getStringExtra("filePath"));
        assertTrue(photo.length() > 0);
    }
}
