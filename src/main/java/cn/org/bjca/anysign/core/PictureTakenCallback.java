/*
 * Keeps the DialogTouchListener as holder, so that it and FaceDetectTask reach api, context and
 * attribute through it. The decoded photo goes into the shared mCachedBitmap. From there, either
 * FaceDetectTask rotates and checks it before the JPEG is sent, or it is sent at once.
 * mCameraCancelled is always reset at the end.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;

import cn.org.bjca.anysign.android.api.plugin.bean.Constants;
import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

/**
 * Handles the captured photo. It decodes it, then either runs face detection or passes a JPEG to
 * mOnConfirmListener and confirms.
 */
final class PictureTakenCallback implements Camera.PictureCallback {
    final DialogTouchListener holder;

    PictureTakenCallback(DialogTouchListener holder) {
        this.holder = holder;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // This applies only to the camera's later captures, since this photo has already been
        // taken.
        parameters.setWhiteBalance("daylight");
        camera.setParameters(parameters);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable exists only from HONEYCOMB on, so older devices decode without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            options.inMutable = true;
        }

        // FaceDetector works on RGB_565 bitmaps, so the photo is decoded in that format whichever
        // branch follows.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        this.holder.api.mCachedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (this.holder.api.mSignObj.openFaceDetection) {
            // Sending the JPEG and confirming wait for FaceDetectTask. If no face is found there,
            // a toast is shown and nothing is confirmed.
            new FaceDetectTask(this, this.holder.api.mContext, Constants.PHOTO_ALERT_PROCESSING_PIC).execute(new String[]{""});
        } else {
            byte[] jpg = BitmapUtil.getByteJpg(100, this.holder.api.mCachedBitmap);
            if (this.holder.api.mOnConfirmListener != null) {
                this.holder.api.mOnConfirmListener.onCameraConfirm(this.holder.attribute.Cid, jpg);
            }

            // Recycled after encoding, so mCachedBitmap must not be drawn or encoded again.
            this.holder.api.mCachedBitmap.recycle();
            this.holder.api.confirm();
        }

        // Reset as soon as the photo arrives, even while face detection is still running.
        this.holder.api.mCameraCancelled = false;
    }
}
