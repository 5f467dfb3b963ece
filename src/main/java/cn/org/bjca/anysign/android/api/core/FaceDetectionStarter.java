/*
 * Runnable that turns on face detection for a camera Preview; SignatureDialog posts it to that
 * preview so it runs later on the view's UI queue.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

class FaceDetectionStarter implements Runnable {
    final SignatureDialog owner;
    final Preview preview;

    FaceDetectionStarter(SignatureDialog _owner, Preview preview) {
        this.owner = _owner;
        this.preview = preview;
    }

    @Override
    public void run() {
        this.preview.setFaceDetection(true);
    }
}
