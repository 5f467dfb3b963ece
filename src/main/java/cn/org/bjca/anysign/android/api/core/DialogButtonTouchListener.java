/*
 * Swaps a button's art on every touch event: pressed art on down, normal art otherwise. It acts
 * only on up. Confirm goes through SignatureDialog.isDrawn, clear wipes the drawing and close
 * cancels the dialog.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * SignatureDialog's buttons: pressed art on down; on up, confirm (once something is written),
 * clear, or close.
 */
class DialogButtonTouchListener implements View.OnTouchListener {
    final SignatureDialog owner;
    final ImageButton confirm;
    final ImageButton clear;
    final ImageButton close;
    final ConfigManager config;
    final Context context;

    DialogButtonTouchListener(SignatureDialog owner, ImageButton confirm, ConfigManager config, Context context,
                              SignDialogAttribute attribute, ImageButton clear, ImageButton close) {
        this.owner = owner;
        this.confirm = confirm;
        this.config = config;
        this.context = context;
        this.clear = clear;
        this.close = close;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any event but down restores the normal art, so a cancelled or moved touch does not leave
        // the pressed look; the clear button never swaps art.
        boolean down = event.getAction() == MotionEvent.ACTION_DOWN;
        if (view == confirm) {
            view.setBackgroundDrawable(down ? config.getOKP() : config.getOK());
        } else if (view == close) {
            view.setBackgroundDrawable(down ? config.getCancelP() : config.getCancel());
        }
        // Down, move and cancel are consumed without action; on up the action runs even if the
        // finger slid off the button, since no bounds are checked.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (view == confirm) {
            // An empty pad cannot be confirmed; a short centred toast is shown instead.
            if (owner.isDrawn()) {
                owner.confirm();
            } else {
                Toast toast = Toast.makeText(context, "请输入签名信息", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (view == clear) {
            owner.clearDrawing();
        } else if (view == close) {
            owner.cancel();
        }
        return true;
    }
}
