/*
 * Owns one Camera from surface creation until a result or surface teardown. surfaceCreated opens
 * and configures it on the preview surface, onPreviewFrame keeps the newest frame, and the
 * button's takePicture leads to onPictureTaken, which writes the file and then answers. The
 * success path, fail() and surfaceDestroyed all call release(), so the camera is freed however the
 * screen ends.
 */
package cn.zendatec.a.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.zendatec.a.R;

import org.apache.cordova.LOG;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's own camera screen: shows the rear camera's preview and, on "拍照", writes the picture
 * as a JPEG to the "filePath" extra. It answers RESULT_OK with "filePath", or result code 1 with
 * the "error" text; back answers RESULT_CANCELED. When the camera hands no JPEG over, the last
 * preview frame is saved instead.
 */
public class CameraPreviewActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.PictureCallback {
    private static final String TAG = "Test CameraPreviewActivity";

    /**
     * Target path from the caller; when the extra is absent, FileOutputStream throws on null and
     * the save falls into fail().
     */
    private String filePath;
    private Camera camera;
    /**
     * Mounting angle of camera 0 in degrees, shared by the JPEG rotation, the preview's display
     * rotation and the fallback frame's rotation.
     */
    private int orientation;
    private byte[] lastFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        filePath = getIntent().getStringExtra("filePath");
        ((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);
        findViewById(R.id.btn_take).setOnClickListener(v -> {
            if (camera != null) {
                // Disabling the button stops a second takePicture while the first is in flight;
                // the screen finishes on either outcome, so it is never enabled again.
                v.setEnabled(false);
                camera.takePicture(null, null, this);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            orientation = info.orientation;
            Camera.Parameters parameters = camera.getParameters();
            // setRotation applies to the saved JPEG while setDisplayOrientation turns the
            // on-screen preview; both take the same angle so the file matches what was shown.
            parameters.setRotation(orientation);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(orientation);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LOG.e(TAG, "open camera: " + e);
            fail("相机打开失败");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        lastFrame = data;
    }

    @Override
    public void onPictureTaken(byte[] jpeg, Camera cam) {
        try (OutputStream out = new FileOutputStream(filePath)) {
            // A null or empty JPEG buffer falls back to the last preview frame at preview size;
            // with neither, the IOException routes to fail().
            if (jpeg != null && jpeg.length > 0) {
                out.write(jpeg);
            } else if (lastFrame != null) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                frameToBitmap(lastFrame, size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                throw new IOException("no picture");
            }
        } catch (Exception e) {
            LOG.e(TAG, "save picture: " + e);
            fail("照片保存失败");
            // Returning here keeps the success result from overwriting the error result that
            // fail() already set.
            return;
        }
        LOG.d(TAG, "picture saved to " + filePath);
        release();
        setResult(RESULT_OK, new Intent().putExtra("filePath", filePath));
        finish();
    }

    /** An NV21 preview frame as an upright bitmap. */
    private Bitmap frameToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = (nv21[y * width + x] & 0xff) - 16;
                // Chroma follows the width*height luma bytes as interleaved V,U pairs, one pair
                // per 2x2 block: for 640x480, pixel (5,3) reads luma at 1925, V at 307200 + 1*640
                // + 4 = 307844 and U at 307845.
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // The coefficients are integers scaled so that clamp's 10-bit right shift brings
                // each sum back to a byte; luma below 16 counts as 0.
                int c = 1192 * Math.max(luma, 0);
                int r = clamp(c + 1634 * v);
                int g = clamp(c - 833 * v - 400 * u);
                int b = clamp(c + 2066 * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // Rotating by 90 or 270 swaps the output size, so a 640x480 frame becomes 480x640.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(int value) {
        // Example: 119200 >> 10 is 116; negative sums give 0, and anything past 255 is capped at
        // 255.
        return Math.min(255, Math.max(0, value >> 10));
    }

    private void fail(String error) {
        release();
        // Result code 1 equals RESULT_FIRST_USER, so callers tell it apart from RESULT_OK and from
        // the RESULT_CANCELED that back gives.
        setResult(1, new Intent().putExtra("error", error));
        finish();
    }

    private void release() {
        if (camera != null) {
            // Clearing the callback first stops frames after release; nulling the field makes
            // repeated calls, such as fail() followed by surfaceDestroyed, do nothing.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
