package cn.org.bjca.anysign.core;

/**
 * Runnable that turns on face detection in mPreview when it runs.
 */
final class FaceDetectionEnabler implements Runnable {
    private BJCAAnySignBjcaSingleInputApiNew api;

    FaceDetectionEnabler(BJCAAnySignBjcaSingleInputApiNew api) {
        this.api = api;
    }

    @Override
    public final void run() {
        this.api.mPreview.setFaceDetection(true);
    }
}
