/*
 * Wraps one Dialog inflated from common_alert_dialog with chained setters; builder() must run
 * first, because it creates the views and the dialog that every setter and show() use.
 */
package cn.zendatec.a.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendatec.a.R;

/**
 * 提示框：图标、提示语和一个按钮，按钮点击后关闭并执行回调。
 */
public class CommonAlertDialog {
    private Activity activity;
    private Dialog dialog;
    private ImageView imgLogo;
    private TextView txtMsg;
    private TextView txtPositive;

    public CommonAlertDialog(Activity activity) {
        this.activity = activity;
    }

    public CommonAlertDialog builder() {
        View view = LayoutInflater.from(activity).inflate(R.layout.common_alert_dialog, null);
        imgLogo = view.findViewById(R.id.img_logo);
        txtMsg = view.findViewById(R.id.txt_msg);
        txtPositive = view.findViewById(R.id.txt_positive);
        dialog = new Dialog(activity, R.style.mDialog);
        dialog.setContentView(view);
        return this;
    }

    public CommonAlertDialog setLogoImage(int resId) {
        imgLogo.setImageResource(resId);
        return this;
    }

    public CommonAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public CommonAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public CommonAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        txtPositive.setText(text);
        // Dismisses before running the listener, which must not be null because it is called
        // without a check on click.
        txtPositive.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
