/*
 * Takes a JPEG with the preview's open camera, restarts the preview after the shot, tells the
 * preview's callback whether bytes came back, and then hands the bytes to the caller.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.hardware.Camera;

/**
 * Takes a picture with the camera of a preview; the preview keeps running afterwards.
 */
public class BaseCameraAgent {
    private final Preview preview;

    public BaseCameraAgent(Preview preview) {
        this.preview = preview;
    }

    public void takePicture(Camera.ShutterCallback shutter, final Camera.PictureCallback callback) {
        // With no open camera, the failure goes through the preview's callback, and the caller's
        // callback is never called.
        if (preview.camera == null) {
            preview.pictureTaken(false);
            return;
        }
        preview.camera.takePicture(shutter, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The camera stops its preview to take a shot, so it is started again here.
                camera.startPreview();
                preview.pictureTaken(data != null);
                callback.onPictureTaken(data, camera);
            }
        });
    }
}
