/*
 * Exercises the QR-code scan plugin, the app's camera preview screen and CameraProxy under
 * Robolectric, feeding made-up NV21 preview frames to the camera that each screen opens. frame
 * builds the pixels, and preview creates the surface and pushes a frame through the shadow camera.
 * Permission requests and results of started screens are answered by hand through the main
 * activity's shadow. For CameraProxy, answers records each callback as "state path" or failure
 * text, while started and uri check the request code and content URI of each screen it starts. The
 * crop tests trace how the single CameraProxy instance keeps its pending request across a rebuilt
 * screen and a saved and restored state.
 */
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
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.R;
import cn.zendatec.a.TestSupport;
import cn.zendatec.a.camera.CameraPreviewActivity;

import androidx.core.content.FileProvider;

import com.brileza.android.plugin.camera.CameraCore;
import com.brileza.android.plugin.camera.CameraProxy;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** A 640x480 NV21 preview frame: white, with the QR code of text when text is given. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane, so
        // 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // A value of 128 in the chroma bytes means no colour, and the first 307200 luma bytes are
        // then set to 235 for white.
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, 640 * 480, (byte) 235);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (code.get(x, y)) {
                        // The 400x400 code is centred, offset by (640-400)/2 = 120 columns and
                        // (480-400)/2 = 40 rows, and each dark module gets luma 16 for black.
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
        // The opened camera sits in a private field named "camera", read by reflection so that its
        // shadow can invoke the preview callback with the frame.
        Field field = screen.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        shadowOf((Camera) field.get(screen)).invokePreviewCallback(frame);
    }

    private static void grant() {
        // With both permissions already granted, the scan starts the scanner screen directly and
        // does not ask for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void scanAnswersTheTextAfterTheLastSlash() throws Exception {
        grant();
        MainActivity activity = TestSupport.startMain();
        String id = TestSupport.exec(activity, "MAQRCode", "scan", "[]");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 103 is the request code under which the plugin starts the scanner, and the result is
        // later delivered under the same code.
        assertEquals(103, started.requestCode);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The scanner's preview surface is the first child of its content view.
        SurfaceView surface = (SurfaceView) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // A blank frame holds no code, so the scanner keeps running.
        preview(scanner, surface, frame(null));
        assertFalse(scanner.isFinishing());
        preview(scanner, surface, frame("https://m.example.cn/agent/qr/A12345"));
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        PluginResult result = TestSupport.awaitResult(activity, id);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The answer is only the part after the last slash of the decoded text, here "A12345".
        assertEquals("A12345", result.getStrMessage());
    }

    @Test
    public void failedScanBackAndSettingsAnswerAsTheCodeSays() throws Exception {
        // Permissions are not granted in this test, so the scan asks for them under request code
        // 201 instead of starting the scanner.
        MainActivity activity = TestSupport.startMain();
        String id = TestSupport.exec(activity, "MAQRCode", "scan", "[]");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Refusing every requested permission makes the plugin send the user to the app's details
        // screen in system settings.
        activity.onRequestPermissionsResult(201, request.requestedPermissions, denied);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Coming back from settings with a cancel result answers the call with the text checked on
        // the next line.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("权限设置返回", TestSupport.awaitResult(activity, id).getStrMessage());

        grant();
        id = TestSupport.exec(activity, "MAQRCode", "scan", "[]");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled scan answers "cancel".
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", TestSupport.awaitResult(activity, id).getStrMessage());
        id = TestSupport.exec(activity, "MAQRCode", "scan", "[]");
        scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bundle failed = new Bundle();
        // An OK result carrying result_type 2 is a failed scan, answered as an error.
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
        // Registers camera 0 with orientation 90, so the preview screen finds a camera to open and
        // a rotation to apply.
        ShadowCamera.addCameraInfo(0, rear);
        File photo = new File(TestSupport.tempDir(), "ax_camera_1.jpg");
        // The screen writes the picture to the path given in the filePath extra and returns that
        // path in its result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class).putExtra("filePath", photo.getPath());
        CameraPreviewActivity screen = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        // The frame's content does not matter here; it only gives the screen preview data before
        // the picture is taken.
        preview(screen, screen.findViewById(R.id.surface_view), frame("photo"));
        screen.findViewById(R.id.btn_take).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(photo.getPath(), shadowOf(screen).getResultIntent().getStringExtra("filePath"));
        assertTrue(photo.length() > 0);
    }

    /** Answers of the camera proxy, as "state path" or the failure's text. */
    private static CameraCore.CameraResult answers(List<String> answers) {
        return new CameraCore.CameraResult() {
            @Override
            public void onSuccess(String url, int state, int isPicture) {
                answers.add(state + " " + url);
            }

            @Override
            public void onFail(String error) {
                answers.add(error);
            }
        };
    }

    /**
     * Takes the next screen started for a result, checks its request code, and returns its intent,
     * which fails the test if the proxy started something else.
     */
    private static Intent started(Activity screen, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private static Uri uri(File file) {
        // The authority must match a FileProvider declared by the app, or no content URI is
        // returned for the file.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "cn.zendatec.a.provider", file);
    }

    @Test
    public void cameraCropAnswersItsOwnFileToTheScreenThatAsks() throws Exception {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> old = new ArrayList<>();
        File photo = new File(first.getExternalCacheDir(), "photo.jpg");
        File shot = new File(first.getExternalCacheDir(), "shot.jpg");
        Files.write(photo.toPath(), "photo".getBytes());
        CameraProxy proxy = CameraProxy.getInstance(answers(old), first);
        proxy.getPhoto2Camera(photo.getPath(), first);
        started(first, 1001);
        // OK for the camera request 1001 answers the first callback with state 103 and the photo's
        // path.
        proxy.onResult(1001, Activity.RESULT_OK, null);
        proxy.getPhoto2CameraCrop(shot.getPath(), first);
        started(first, 1003);
        // Cancelling the later crop capture answers the cancel text but leaves the earlier photo
        // on disk, as the next assertion checks.
        proxy.onResult(1003, Activity.RESULT_CANCELED, null);
        assertTrue(photo.exists());

        proxy.getPhoto2CameraCrop(shot.getPath(), first);
        // The file is written before the result arrives, as the camera would have done, and the
        // crop screen is then started with request code 1006 on the shot's content URI.
        Files.write(shot.toPath(), "shot".getBytes());
        started(first, 1003);
        proxy.onResult(1003, Activity.RESULT_OK, null);
        assertEquals(uri(shot), started(first, 1006).getData());
        // the screen is rebuilt (rotation) before the crop answers
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        // getInstance is called again with a new callback and screen, and the 1006 answer that
        // follows reaches this new callback as state 104, not the old one.
        proxy = CameraProxy.getInstance(answers(answers), second);
        proxy.onResult(1006, Activity.RESULT_OK, null);
        proxy.getPhoto2CameraCrop(shot.getPath(), second);
        started(second, 1003);
        proxy.onResult(1003, Activity.RESULT_OK, null);
        started(second, 1006);
        // A cancelled crop answers the same cancel text as a cancelled capture.
        proxy.onResult(1006, Activity.RESULT_CANCELED, null);

        // the process dies while the camera is in front
        proxy.getPhoto2Camera(photo.getPath(), second);
        started(second, 1001);
        Bundle state = new Bundle();
        proxy.onSaveInstanceState(state);
        // Clearing the static cameraProxy field stands for a new process, so getInstance builds a
        // fresh proxy that knows only what onRestoreInstanceState gives it.
        ReflectionHelpers.setStaticField(CameraProxy.class, "cameraProxy", null);
        proxy = CameraProxy.getInstance(answers(answers), Robolectric.buildActivity(Activity.class).setup().get());
        proxy.onRestoreInstanceState(state);
        // The restored proxy still answers the 1001 result with the photo path saved before the
        // state was cleared.
        proxy.onResult(1001, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("103 " + photo.getPath(), "调用相机操作取消"), old);
        assertEquals(Arrays.asList("104 " + shot.getPath(), "调用相机操作取消", "103 " + photo.getPath()), answers);
    }

    @Test
    public void albumCropLeavesThePickedImageAsItWas() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        Uri pick = Uri.parse("content://media/external/images/media/7");
        // The picked image is a content URI whose stream the shadow resolver serves as the bytes
        // "gallery".
        shadowOf(screen.getContentResolver()).registerInputStream(pick, new ByteArrayInputStream("gallery".getBytes()));
        CameraProxy proxy = CameraProxy.getInstance(answers(answers), screen);
        // The album crop starts the picker under 1004, and the picked URI then leads to the crop
        // screen under 1005.
        proxy.getPhoto2AlbumCrop();
        started(screen, 1004);
        proxy.onResult(1004, Activity.RESULT_OK, new Intent().setData(pick));
        Intent crop = started(screen, 1005);
        proxy.onResult(1005, Activity.RESULT_OK, null);
        assertTrue(answers.get(0).startsWith("102 "));
        // the crop reads and writes a copy of the picked image, which is what the answer names
        File copy = new File(answers.get(0).substring(4));
        assertEquals("gallery", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(uri(copy), crop.getData());
        // The crop reads from and writes to the same copy, so the picked image itself is never
        // written.
        assertEquals(uri(copy), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        proxy.getPhoto2AlbumCrop();
        proxy.onResult(1004, Activity.RESULT_OK, new Intent().setData(pick));
        // A cancelled album crop answers its own cancel text, different from the camera one.
        proxy.onResult(1005, Activity.RESULT_CANCELED, null);
        assertEquals("调用相册操作取消", answers.get(1));
    }
}
