/*
 * Forwards the input view's recognition-complete callback to the api's updateHint, so the hint is
 * refreshed each time.
 */
package cn.org.bjca.anysign.core;

import cn.org.bjca.anysign.core.UI.SignInputView;

final class ConfirmCallbackAdapter implements SignInputView.RecognitionCallback {
    private BJCAAnySignBjcaSingleInputApiNew api;

    ConfirmCallbackAdapter(BJCAAnySignBjcaSingleInputApiNew api) {
        this.api = api;
    }

    @Override
    public final void onRecognitionComplete() {
        this.api.updateHint();
    }
}
