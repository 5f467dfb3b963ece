package cn.org.bjca.anysign.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;

/**
 * Stores the camera init result in mCameraRunning, which DialogTouchListener checks before taking a
 * picture. onCameraResult does nothing.
 */
final class CameraInitCallback implements CameraCallback {
    private BJCAAnySignBjcaSingleInputApiNew api;

    CameraInitCallback(BJCAAnySignBjcaSingleInputApiNew api) {
        this.api = api;
    }

    public final void onCameraResult(boolean result) {
    }

    public final void onCamerInit(boolean initialized) {
        if (initialized) {
            this.api.mCameraRunning = true;
        } else {
            this.api.mCameraRunning = false;
        }

    }
}
