/*
 * Click listener that only clears the signature pad. It leaves the input view and the saved
 * strokes untouched.
 */
package cn.org.bjca.anysign.core;

import android.view.View;

final class ClearButtonListener implements View.OnClickListener {
    private BJCAAnySignBjcaSingleInputApiNew api;

    ClearButtonListener(BJCAAnySignBjcaSingleInputApiNew api) {
        this.api = api;
    }

    @Override
    public final void onClick(View view) {
        this.api.mSignView.clearSignature();
    }
}
