package cn.zendatec.a;

import org.apache.cordova.LOG;

/**
 * A task for ThreadPool: run() calls deal() and logs whatever it throws, so one failing job does
 * not end the pool's thread.
 */
public abstract class SafeThread implements Runnable {
    private static final String TAG = "Test SafeThread";

    protected String url;

    public SafeThread(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        try {
            deal();
        } catch (Exception e) {
            LOG.e(TAG, "deal failed: " + url, e);
        }
    }

    public abstract void deal();
}
