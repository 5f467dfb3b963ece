package cn.org.bjca.anysign.core;

import android.content.Context;
import android.media.FaceDetector;
import android.view.Gravity;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.plugin.PUI.DialogProgressAsyncTask;
import cn.org.bjca.anysign.android.api.plugin.bean.Constants;
import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

/**
 * Runs face detection on the cached photo in the background behind a progress dialog, and confirms
 * only when a face is found.
 */
final class FaceDetectTask extends DialogProgressAsyncTask<String, String, String> {
    private PictureTakenCallback holder;

    FaceDetectTask(PictureTakenCallback holder, Context context, String message) {
        super(context, message);
        this.holder = holder;
    }

    @Override
    protected final void onPostExecute(String result) {
        // A non-null result means at least one face was found. Otherwise the user gets a toast and
        // nothing is confirmed.
        if (result != null) {
            byte[] jpg = BitmapUtil.getByteJpg(100, this.holder.holder.api.mCachedBitmap);
            if (this.holder.holder.api.mOnConfirmListener != null) {
                this.holder.holder.api.mOnConfirmListener.onCameraConfirm(this.holder.holder.attribute.Cid, jpg);
            }

            // Recycled after the JPEG is made, so mCachedBitmap must not be used again.
            this.holder.holder.api.mCachedBitmap.recycle();
            this.holder.holder.api.confirm();
        } else {
            Toast toast = Toast.makeText(this.holder.holder.context, Constants.PHOTO_NO_FACE_INFORM_REJECT, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        super.onPostExecute(result);
    }

    private String detectFaces() {
        this.holder.holder.api.mRotationDegree = this.holder.holder.api.getDeviceDegree();
        FaceDetector.Face[] faces = new FaceDetector.Face[2];

        // rotate the photo a quarter turn at a time until a face is found
        int angle = 0;
        while (angle < 360 && this.holder.holder.api.mFaceCount == 0) {
            this.holder.holder.api.mCachedBitmap = this.holder.holder.api.rotaingImageView(this.holder.holder.api.mRotationDegree, this.holder.holder.api.mCachedBitmap);
            // A new detector is built on each pass because its width and height must match the
            // rotated bitmap.
            FaceDetector detector = new FaceDetector(this.holder.holder.api.mCachedBitmap.getWidth(), this.holder.holder.api.mCachedBitmap.getHeight(), 2);
            this.holder.holder.api.mFaceCount = detector.findFaces(this.holder.holder.api.mCachedBitmap, faces);
            angle += 90;
            this.holder.holder.api.mRotationDegree += 90;
        }

        if (this.holder.holder.api.mFaceCount > 0) {
            return "success";
        } else {
            return null;
        }
    }

    protected final String doInBackground(String[] params) {
        // The starting angle comes from the device orientation, and each pass adds 90.
        this.holder.holder.api.mRotationDegree = this.holder.holder.api.getDeviceDegree();
        // The array size of 2 matches the maximum faces passed to FaceDetector, so at most two are
        // reported.
        FaceDetector.Face[] faces = new FaceDetector.Face[2];

        // rotate the photo a quarter turn at a time until a face is found
        int angle = 0;
        // Stops after four quarter turns (0, 90, 180, 270) or once mFaceCount is nonzero.
        // mFaceCount must be 0 on entry for any detection to happen.
        while (angle < 360 && this.holder.holder.api.mFaceCount == 0) {
            // mCachedBitmap is replaced by each rotated result, and that bitmap is what
            // onPostExecute encodes.
            this.holder.holder.api.mCachedBitmap = this.holder.holder.api.rotaingImageView(this.holder.holder.api.mRotationDegree, this.holder.holder.api.mCachedBitmap);
            FaceDetector detector = new FaceDetector(this.holder.holder.api.mCachedBitmap.getWidth(), this.holder.holder.api.mCachedBitmap.getHeight(), 2);
            this.holder.holder.api.mFaceCount = detector.findFaces(this.holder.holder.api.mCachedBitmap, faces);
            angle += 90;
            this.holder.holder.api.mRotationDegree += 90;
        }

        if (this.holder.holder.api.mFaceCount > 0) {
            return "success";
        } else {
            return null;
        }
    }
}
