package cn.org.bjca.anysign.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.org.bjca.anysign.android.api.core.SignManager;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

/**
 * Puts a signing pad on the full-screen BJCAAnySignSignatureActivity: either the pad SignManager
 * opens for a signature ("sps") or seal ("sds") by internal index, or the stand-alone API's pad
 * for a BJCAAnySignSignatureObj. The pad finishes the screen when it closes.
 */
public class SignatureDialogController {
    private static SignatureDialogController instance;

    private Activity activity;
    private View contentView;
    private int signIndex;
    private String signType;
    private BJCAAnySignSignatureObj signatureObj;
    private SignatureManager owner;

    public static synchronized SignatureDialogController getInstance() {
        if (instance == null) {
            instance = new SignatureDialogController();
        }
        return instance;
    }

    /** Opens the screen for the signature (type "sps") or seal ("sds") at the internal index. */
    public void startSign(Context context, int index, String type) {
        signatureObj = null;
        signIndex = index;
        signType = type;
        context.startActivity(new Intent(context, BJCAAnySignSignatureActivity.class));
    }

    /** Opens the screen for a signature of the stand-alone API, which gets the outcome. */
    void startSign(Context context, BJCAAnySignSignatureObj obj, SignatureManager owner) {
        signatureObj = obj;
        this.owner = owner;
        context.startActivity(new Intent(context, BJCAAnySignSignatureActivity.class));
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Builds the pad on the screen set by setActivity. */
    public void prepare() {
        if (signatureObj == null) {
            // A fresh manager per screen: it reads the caller's listener once, when built.
            SignManager.getInstance(activity).reset();
            SignManager manager = SignManager.getInstance(activity);
            manager.setCurrentSignIndex(signIndex);
            if ("sds".equals(signType)) {
                manager.startSealSignature();
            } else {
                manager.startSignature();
            }
            contentView = manager.getView();
            return;
        }
        BJCAAnySignBjcaSingleInputApiNew pad = new BJCAAnySignBjcaSingleInputApiNew(activity, signatureObj);
        try {
            pad.showSignatureDialog();
        } catch (Throwable e) {
            AnySignLogger.w_full(String.valueOf(e.getMessage()));
        }
        owner.pad = pad;
        pad.setOnConfirmListener(owner);
        BJCAAnySignBjcaSingleInputApiNew.setMyActivity(activity);
        contentView = pad.getMySingleView();
    }

    public View getContentView() {
        return contentView;
    }

    public void release() {
        activity = null;
        contentView = null;
    }
}
