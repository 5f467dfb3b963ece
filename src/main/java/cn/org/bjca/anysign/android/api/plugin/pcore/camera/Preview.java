/*
 * Opens a camera when its surface appears, sets the wanted preview size and JPEG quality, and
 * shows its picture on the surface. When the surface goes away it stops the preview and releases
 * the camera. The CameraCallback hears whether opening worked and, through pictureTaken, whether
 * BaseCameraAgent got a picture. The camera field is shared with BaseCameraAgent, and a null value
 * means no camera is usable.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;

/**
 * Live picture of the front camera (the back one when there is none) at the wanted size, shown
 * while the user signs. The camera opens with the surface and closes with it.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
    private final int width;
    private final int height;
    private final int quality;
    private final boolean front;
    private CameraCallback callback;
    /**
     * The wanted face-detection state, kept so it can be applied once the camera opens.
     */
    private boolean faceDetection;
    Camera camera;

    public Preview(Context context, int width, int height, boolean front, int quality) {
        super(context);
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.front = front;
        getHolder().addCallback(this);
    }

    public void setCameraCallback(CameraCallback callback) {
        this.callback = callback;
    }

    public void setFaceDetection(boolean on) {
        faceDetection = on;
        // Applied only when a camera is open and can detect faces; otherwise the flag waits for
        // surfaceCreated.
        if (camera != null && camera.getParameters().getMaxNumDetectedFaces() > 0) {
            if (on) {
                camera.startFaceDetection();
            } else {
                camera.stopFaceDetection();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // When front is false, camera 0 is opened.
            camera = Camera.open(front ? frontCamera() : 0);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            parameters.setJpegQuality(quality);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            setFaceDetection(faceDetection);
        } catch (Exception e) {
            camera = null;
        }
        if (callback != null) {
            callback.onCamerInit(camera != null);
        }
    }

    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // With no front-facing camera found, it falls back to camera 0.
        return 0;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that a later takePicture reports failure instead of using a released
            // camera.
            camera = null;
        }
    }

    /**
     * The hook BaseCameraAgent uses to report a picture's outcome.
     */
    void pictureTaken(boolean ok) {
        if (callback != null) {
            callback.onCameraResult(ok);
        }
    }
}
