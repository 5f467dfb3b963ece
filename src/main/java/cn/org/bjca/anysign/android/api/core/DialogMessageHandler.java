/*
 * A Handler on the main looper, so whatever it runs runs on the UI thread, whichever thread posts.
 */
package cn.org.bjca.anysign.android.api.core;

import android.os.Handler;
import android.os.Looper;

/**
 * SignatureDialog's handler on the main thread.
 */
class DialogMessageHandler extends Handler {
    final SignatureDialog owner;

    DialogMessageHandler(SignatureDialog owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }
}
