/*
 * Receives camera callbacks for a SignatureDialog: the camera-initialisation result is copied into
 * the dialog's cameraAvailable flag, and the final-result callback does nothing.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;

class CameraStateListener implements CameraCallback {
    final SignatureDialog owner;

    CameraStateListener(SignatureDialog signatureDialog) {
        this.owner = signatureDialog;
    }

    @Override // cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback
    public void onCamerInit(boolean result) {
        // A false result marks the camera as unusable for the owning dialog.
        this.owner.cameraAvailable = result;
    }

    @Override // cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback
    public void onCameraResult(boolean result) {
    }
}
