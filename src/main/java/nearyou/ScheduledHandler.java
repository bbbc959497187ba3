/*
 * Runs a task now and then again every few seconds on the main thread until stopped.
 */
package nearyou;

import android.os.Handler;
import android.os.Looper;

public class ScheduledHandler {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    /**
     * The interval is in seconds and is multiplied by 1000 for postDelayed. After each run, the
     * runnable posts itself again, which keeps the chain going.
     */
    public ScheduledHandler(final Runnable schedule, final long interval) {
        runnable = new Runnable() {
            @Override
            public void run() {
                schedule.run();
                mHandler.postDelayed(this, interval * 1000);
            }
        };
    }

    public synchronized void start() {
        // The first run happens on the calling thread. Later runs happen on the main looper.
        runnable.run();
    }

    public synchronized void stop() {
        // Removes the pending repost, which ends the chain after any run already in progress.
        mHandler.removeCallbacks(runnable);
    }
}
