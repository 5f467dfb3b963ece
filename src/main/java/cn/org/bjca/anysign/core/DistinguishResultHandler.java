/*
 * Handles whole-signature recognition results for the dialog's confirm path on the main thread.
 * Message 1 means recognition returned "0": the spinner is dismissed, the trace reset, the worker
 * stopped and confirm called. Message 2 means no network and message 3 means failure; both clear
 * the pad. Every case cancels the spinner if one is showing.
 */
package cn.org.bjca.anysign.core;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class DistinguishResultHandler extends Handler
{
    private BJCAAnySignBjcaSingleInputApiNew api;

    DistinguishResultHandler(BJCAAnySignBjcaSingleInputApiNew api)
    {
        super();
        this.api = api;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch (message.what)
        {
            case 1:
                // The spinner exists only if DialogTouchListener created it. Setting it to null
                // lets later cases skip the cancel.
                if (this.api.mProgressDialog != null)
                {
                    this.api.mProgressDialog.cancel();
                    this.api.mProgressDialog = null;
                }

                // The trace is reset before confirm so the next signature starts from an empty
                // trace.
                this.api.mSignView.resetTrace();
                // mWorkThread is set in DialogTouchListener before the thread that posts this
                // message starts.
                if (this.api.mWorkThread.isAlive())
                {
                    this.api.mWorkThread.interrupt();
                    this.api.mWorkThread = null;
                }

                this.api.confirm();
                return;
            // Also sent straight from DialogTouchListener when offline, before any worker exists,
            // so this case does not touch mWorkThread.
            case 2:
                Toast.makeText(this.api.mContext.getApplicationContext(), "当前没有可用网络无法识别！", Toast.LENGTH_LONG).show();
                this.api.mSignView.clearSignature();
                if (this.api.mProgressDialog != null)
                {
                    this.api.mProgressDialog.cancel();
                    this.api.mProgressDialog = null;
                    return;
                }

                return;
            case 3:
                // Unlike DistinguishMessageHandler, an error code other than "-1" is shown to the
                // user as a toast.
                if (this.api.mMessage.equals("-1"))
                {
                    if (!this.api.mSignObj.distinguishErrorText.equals(""))
                    {
                        Toast.makeText(this.api.mContext.getApplicationContext(), this.api.mSignObj.distinguishErrorText, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this.api.mContext.getApplicationContext(), this.api.mMessage, Toast.LENGTH_LONG).show();
                }

                this.api.mSignView.clearSignature();
                // Same worker shutdown as in case 1, and done before the spinner is cancelled.
                if (this.api.mWorkThread.isAlive())
                {
                    this.api.mWorkThread.interrupt();
                    this.api.mWorkThread = null;
                }

                if (this.api.mProgressDialog != null)
                {
                    this.api.mProgressDialog.cancel();
                    this.api.mProgressDialog = null;
                }
        }
    }
}
