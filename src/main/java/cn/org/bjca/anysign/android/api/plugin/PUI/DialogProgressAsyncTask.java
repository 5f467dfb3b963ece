/*
 * Shows a progress dialog with the given message just before the background work starts, and
 * dismisses it when the result reaches the main thread.
 */
package cn.org.bjca.anysign.android.api.plugin.PUI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Background work with a progress dialog showing the message until it is done.
 */
public abstract class DialogProgressAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
    private final ProgressDialog dialog;

    public DialogProgressAsyncTask(Context context, String message) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back presses and outside taps don't close it, so only onPostExecute removes it.
        dialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    /**
     * A subclass that overrides this must call super, or the dialog stays on screen.
     */
    @Override
    protected void onPostExecute(R result) {
        dialog.dismiss();
    }
}
