package cn.org.bjca.anysign.android.api.core.support;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs onTimeout on the main thread once the given delay passes without a postpone. It may be
 * started again after it fired or was cancelled, until it is shut down.
 */
public abstract class DelayTask {
    private final int delay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            running = false;
            onTimeout();
        }
    };
    private boolean running;
    private boolean shutdown;

    public DelayTask(int delayMs) {
        this.delay = delayMs;
    }

    public abstract void onTimeout();

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (!shutdown) {
            running = true;
            handler.postDelayed(timeout, delay);
        }
    }

    /** Starts the delay over. */
    public void postpone() {
        handler.removeCallbacks(timeout);
        if (running) {
            handler.postDelayed(timeout, delay);
        }
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(timeout);
    }

    public void shutdown() {
        shutdown = true;
        cancel();
    }
}
