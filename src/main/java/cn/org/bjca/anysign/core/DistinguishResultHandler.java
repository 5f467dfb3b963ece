package cn.org.bjca.anysign.core;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Handles recognition of the whole signature from NetworkRecognitionThread: 1 accepted, 2 no
 * network, 3 rejected. Each branch cancels the progress dialog opened by DialogTouchListener.
 */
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
                if (this.api.progressDialog != null)
                {
                    this.api.progressDialog.cancel();
                    // Nulled so the next attempt and other branches see no open dialog.
                    this.api.progressDialog = null;
                }

                // The stroke trace is reset before confirming the accepted signature.
                this.api.signView.resetTrace();
                // workerThread is set in DialogTouchListener before the thread that posts this
                // message starts.
                if (this.api.workerThread.isAlive())
                {
                    this.api.workerThread.interrupt();
                    this.api.workerThread = null;
                }

                this.api.confirm();
                return;
            case 2:
                Toast.makeText(this.api.context.getApplicationContext(), "当前没有可用网络无法识别！", 1).show();
                this.api.signView.clearSignature();
                if (this.api.progressDialog != null)
                {
                    this.api.progressDialog.cancel();
                    this.api.progressDialog = null;
                    return;
                }

                return;
            case 3:
                String errorText;
                // "-1" shows the configured error text when it is not empty. Any other result is
                // shown to the user as it stands.
                if (this.api.pendingText.equals("-1"))
                {
                    if (!this.api.signatureObj.distinguishErrorText.equals(""))
                    {
                        errorText = this.api.signatureObj.distinguishErrorText;
                        Toast.makeText(this.api.context.getApplicationContext(), errorText, 1).show();
                    }
                }
                else
                {
                    Toast.makeText(this.api.context.getApplicationContext(), this.api.pendingText, 1).show();
                }

                this.api.signView.clearSignature();
                // Interrupted and dropped so that a later confirm touch creates a fresh thread.
                if (this.api.workerThread.isAlive())
                {
                    this.api.workerThread.interrupt();
                    this.api.workerThread = null;
                }

                if (this.api.progressDialog != null)
                {
                    this.api.progressDialog.cancel();
                    this.api.progressDialog = null;
                }
        }
    }
}
