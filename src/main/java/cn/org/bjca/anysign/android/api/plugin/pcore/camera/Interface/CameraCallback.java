package cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface;

/**
 * Told whether the preview's camera opened, and whether a picture was taken.
 */
public interface CameraCallback {
    void onCamerInit(boolean result);

    void onCameraResult(boolean result);
}
