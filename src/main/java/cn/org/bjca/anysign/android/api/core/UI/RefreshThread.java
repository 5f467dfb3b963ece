package cn.org.bjca.anysign.android.api.core.UI;

/**
 * Counts a refresh timer's interval (seconds) down while it is active; the timer is idle meanwhile.
 */
class RefreshThread extends Thread {
    private static final int STEP_MS = 20;
    final SignatureView.RefreshTimer timer;

    RefreshThread(SignatureView.RefreshTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.idle = true;
        timer.elapsed = 0;
        while (timer.active && timer.elapsed < timer.interval) {
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                break;
            }
            timer.elapsed += STEP_MS / 1000f;
        }
        timer.idle = false;
    }
}
