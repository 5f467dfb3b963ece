/*
 * Builds a non-cancelable dialog from a layout and fills it through chained setters. builder()
 * must run first: it inflates the view, looks up the text and button views and creates the dialog,
 * and every other method reads those fields, so calling one earlier throws NullPointerException.
 * show() then displays it.
 */
package cn.zendatec.a.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zendatec.a.R;

/**
 * The privacy-consent dialog: a title, a message (the agreement text when setPrivacy(true)) and
 * two buttons, each of which closes the dialog before running its listener.
 */
public class PrivacyAlertDialog {
    private final Activity activity;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnPos;
    private Button btnNeg;

    public PrivacyAlertDialog(Activity activity) {
        this.activity = activity;
    }

    public PrivacyAlertDialog builder() {
        View view = activity.getLayoutInflater().inflate(R.layout.view_privacy_dialog, null);
        txtTitle = view.findViewById(R.id.txt_title);
        txtMsg = view.findViewById(R.id.txt_msg);
        btnPos = view.findViewById(R.id.btn_pos);
        btnNeg = view.findViewById(R.id.btn_neg);
        dialog = new Dialog(activity, R.style.mDialog);
        dialog.setContentView(view);
        // The back key cannot close it, so the user has to pick a button.
        dialog.setCancelable(false);
        return this;
    }

    public PrivacyAlertDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public PrivacyAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    /**
     * Only true acts, replacing the message with the privacy_content string; a later setMsg
     * overrides it again, and false keeps whatever is set.
     */
    public PrivacyAlertDialog setPrivacy(boolean privacy) {
        if (privacy) {
            txtMsg.setText(R.string.privacy_content);
        }
        return this;
    }

    public PrivacyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(btnPos, text, listener);
    }

    public PrivacyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(btnNeg, text, listener);
    }

    private PrivacyAlertDialog setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        // Dismisses before the listener runs; a null listener just closes the dialog, and each
        // call replaces the button's earlier handler.
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
