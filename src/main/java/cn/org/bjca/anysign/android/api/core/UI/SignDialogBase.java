/*
 * Wraps a pad view supplied after construction in a titleless dialog: setPad installs the pad with
 * the layout params saved at construction, and registers the close listener. The pad should be set
 * before show(), so that onSignReady finds it in place.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.callback.SignDialogCallback;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * A dialog holding a writing pad. It cannot be cancelled by Back or a touch outside; the pad
 * closes it. onSignReady runs once it shows, and the close listener once it closes.
 */
public abstract class SignDialogBase extends Dialog {
    protected final CommentInputType inputType;
    protected final ConfigManager config;
    protected final SignDialogAttribute attribute;
    /**
     * Kept from the constructor and used only when setPad installs the pad.
     */
    private final ViewGroup.LayoutParams params;
    /**
     * Stays null until setPad runs; dismiss then notifies no one.
     */
    private DialogActions.DialogCloseListener closeListener;

    public SignDialogBase(CommentInputType inputType, Context context, ViewGroup.LayoutParams params,
                          ConfigManager config, SignDialogAttribute attribute, SignDialogCallback callback) {
        super(context);
        // Must come before any setContentView, which happens only later in setPad.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.inputType = inputType;
        this.params = params;
        this.config = config;
        this.attribute = attribute;
    }

    public void setPad(View pad, DialogActions.DialogCloseListener closeListener) {
        setContentView(pad, params);
        this.closeListener = closeListener;
    }

    public abstract void onSignReady();

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so subclasses see the window already shown.
        onSignReady();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Called after super.dismiss(), so the listener is told only once the dialog has closed.
        if (closeListener != null) {
            closeListener.onTriggered();
        }
    }
}
