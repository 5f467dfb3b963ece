package cn.org.bjca.anysign.android.api.core;

import android.content.DialogInterface;

/**
 * Frees SignatureDialog's canvas once the dialog is gone, however it closed.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    final SignatureDialog owner;

    DialogDismissListener(SignatureDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.clearSignatureView();
    }
}
