/*
 * Works for DialogTouchListener, which keeps it in mWorkThread so that DistinguishResultHandler
 * can interrupt it.
 */
package cn.org.bjca.anysign.core;

/**
 * Recognises the whole trace against mSignObj.signName off the main thread, and reports only
 * through distinguishResultHandler.
 */
final class NetworkRecognitionThread extends Thread {
    private DialogTouchListener holder;

    NetworkRecognitionThread(DialogTouchListener holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void run() {
        synchronized (this) {
            // The end marker is appended to the StringBuilder from getTrace before the length
            // check and recognition.
            StringBuilder trace = this.holder.api.mSignView.getTrace();
            trace.append("-1,0,");
            trace.append("-1,").append("-1");

            if (trace.length() < 10) {
                this.holder.api.distinguishResultHandler.sendEmptyMessage(3);
                return;
            }

            // Network status is checked again here, because it can change after the check made on
            // the touch.
            if (!BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(this.holder.api.mContext)) {
                this.holder.api.distinguishResultHandler.sendEmptyMessage(2);
                return;
            }

            // Written on this thread and read by DistinguishResultHandler case 3 on the main
            // thread.
            this.holder.api.mMessage =
                    BJCAAnySignOCRObj.getSingleton().recognition(trace, this.holder.api.mSignObj.signName);
            // Only "0" counts as a match. Any other code, including "-1", goes to the failure
            // case.
            if (this.holder.api.mMessage.equals("0")) {
                this.holder.api.distinguishResultHandler.sendEmptyMessage(1);
            } else {
                this.holder.api.distinguishResultHandler.sendEmptyMessage(3);
            }
        }
    }
}
