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

import cn.org.bjca.anysign.core.domain.BJCAAnySignSignDialogAttribute;

/**
 * Touch handler for the signing dialog. The title confirms, the layout and close button dismiss,
 * and the cancel view cancels.
 */
final class DialogTouchListener implements View.OnTouchListener {
    final BJCAAnySignBjcaSingleInputApiNew api;
    final Context context;
    final BJCAAnySignSignDialogAttribute attribute;
    private TextView titleView;
    private RelativeLayout layout;
    private ImageButton closeButton;
    private TextView cancelView;

    DialogTouchListener(BJCAAnySignBjcaSingleInputApiNew api, TextView titleView, Context context, BJCAAnySignSignDialogAttribute attribute, RelativeLayout layout, ImageButton closeButton, TextView cancelView) {
        this.api = api;
        this.titleView = titleView;
        this.context = context;
        this.attribute = attribute;
        this.layout = layout;
        this.closeButton = closeButton;
        this.cancelView = cancelView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The title confirms on ACTION_UP. Checks run in a fixed order: empty pad, camera capture,
        // online recognition, then a plain confirm.
        if (view.equals(this.titleView)) {
            if (event.getAction() == 0) {
                return true;
            } else if (event.getAction() != 1) {
                return true;
            } else if (this.api.signView == null) {
                return false;
            } else if (!this.api.signView.hasContent) {
                Toast toast = Toast.makeText(this.context, "请输入签名信息", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            } else if (this.api.needsCameraCapture() && this.api.running) {
                this.api.cameraAgent.takePicture(null, new PictureTakenCallback(this));
                this.api.cancelled = true;
                return false;
            } else if (this.api.signatureObj.isdistinguish) {
                // Non-cancelable spinner (style 0), which every DistinguishResultHandler branch
                // cancels.
                this.api.progressDialog = new ProgressDialog(this.api.context);
                this.api.progressDialog.setProgressStyle(0);
                this.api.progressDialog.setMessage("请稍等。。。");
                this.api.progressDialog.setIndeterminate(false);
                this.api.progressDialog.setCancelable(false);
                this.api.progressDialog.show();
                // Without a network, result message 2 shows a toast and closes the spinner without
                // starting a thread.
                if (!BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(this.api.context)) {
                    this.api.distinguishResultHandler.sendEmptyMessage(2);
                } else {
                    // Kept in workerThread so that DistinguishResultHandler can interrupt it.
                    this.api.workerThread = new NetworkRecognitionThread(this);
                    this.api.workerThread.start();
                }
            } else {
                this.api.confirm();
            }
        } else if (view.equals(this.layout)) {
            if (event.getAction() == 0) {
                return true;
            } else if (event.getAction() != 1) {
                return true;
            } else {
                this.api.signView.clearSignature();
                this.api.dismiss();
                return true;
            }
        } else if (view.equals(this.closeButton)) {
            // The close button acts on any touch action, not only on release.
            this.api.signView.clearSignature();
            this.api.dismiss();
            return true;
        } else if (view.equals(this.cancelView)) {
            if (event.getAction() == 0) {
                return true;
            } else if (event.getAction() != 1) {
                return true;
            } else {
                this.api.cancel();
                return true;
            }
        }

        return false;
    }
}
