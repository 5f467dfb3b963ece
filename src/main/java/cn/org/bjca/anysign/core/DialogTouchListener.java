/*
 * Routes touches on the signing dialog's controls to the shared api object. Most controls act only
 * on ACTION_UP and consume the other actions. On confirm, the result may be delayed: a photo is
 * taken through mCameraAgent and handled by PictureTakenCallback, or online recognition runs on a
 * NetworkRecognitionThread and reports to distinguishResultHandler. Only the plain case calls
 * confirm directly. The api, context and attribute fields are package-visible because
 * PictureTakenCallback, FaceDetectTask and NetworkRecognitionThread reach them through this
 * listener.
 */
package cn.org.bjca.anysign.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * Touch handler for the signing dialog. The confirm view confirms, the clear layout and clear
 * button clear the pad and dismiss, and the cancel view cancels.
 */
final class DialogTouchListener implements View.OnTouchListener {
    /**
     * Read by PictureTakenCallback and NetworkRecognitionThread through their holder field, so it
     * must be set before either is created.
     */
    final BJCAAnySignBjcaSingleInputApiNew api;
    final Context context;
    /**
     * Its Cid is passed along with the photo JPEG to onCameraConfirm.
     */
    final SignDialogAttribute attribute;
    private TextView confirmView;
    private RelativeLayout clearLayout;
    private ImageButton clearButton;
    private TextView cancelView;

    DialogTouchListener(BJCAAnySignBjcaSingleInputApiNew api, TextView confirmView, Context context, SignDialogAttribute attribute, RelativeLayout clearLayout, ImageButton clearButton, TextView cancelView) {
        this.api = api;
        this.confirmView = confirmView;
        this.context = context;
        this.attribute = attribute;
        this.clearLayout = clearLayout;
        this.clearButton = clearButton;
        this.cancelView = cancelView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The confirm view confirms on ACTION_UP. Checks run in a fixed order: empty pad, camera capture,
        // online recognition, then a plain confirm.
        if (view.equals(this.confirmView)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            } else if (this.api.mSignView == null) {
                return false;
            } else if (!this.api.mSignView.hasContent) {
                Toast toast = Toast.makeText(this.context, "请输入签名信息", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            } else if (this.api.shouldOpenCamera() && this.api.mCameraRunning) {
                this.api.mCameraAgent.takePicture(null, new PictureTakenCallback(this));
                // Set after the picture is requested. PictureTakenCallback sets it back to false
                // once the photo arrives.
                this.api.mCameraCancelled = true;
                return false;
            } else if (this.api.mSignObj.isdistinguish) {
                // Non-cancelable spinner, which every DistinguishResultHandler branch
                // cancels.
                this.api.mProgressDialog = new ProgressDialog(this.api.mContext);
                this.api.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.api.mProgressDialog.setMessage("请稍等。。。");
                this.api.mProgressDialog.setIndeterminate(false);
                this.api.mProgressDialog.setCancelable(false);
                this.api.mProgressDialog.show();
                // When offline, no thread starts. Message 2 shows a toast, clears the pad and
                // cancels the spinner just created.
                if (!BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(this.api.mContext)) {
                    this.api.distinguishResultHandler.sendEmptyMessage(2);
                } else {
                    // Kept in mWorkThread so that DistinguishResultHandler can interrupt it.
                    this.api.mWorkThread = new NetworkRecognitionThread(this);
                    this.api.mWorkThread.start();
                }
            } else {
                // Reached only when there is content, no camera capture and no recognition, so the
                // signature is confirmed at once.
                this.api.confirm();
            }
        } else if (view.equals(this.clearLayout)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            } else {
                // The pad is cleared before dismiss, so nothing drawn survives into the next
                // showing.
                this.api.mSignView.clearSignature();
                this.api.dismiss();
                return true;
            }
        } else if (view.equals(this.clearButton)) {
            // The clear button acts on any touch action, not only on release.
            this.api.mSignView.clearSignature();
            this.api.dismiss();
            return true;
        } else if (view.equals(this.cancelView)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            } else {
                // Cancel also consumes the release, unlike the confirm branch, which returns
                // false.
                this.api.cancel();
                return true;
            }
        }

        // Views not matched above leave the touch unconsumed.
        return false;
    }
}
