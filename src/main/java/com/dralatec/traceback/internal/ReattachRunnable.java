/*
 * Re-runs the attribution hookup by posting a RegisterRunnable on the current thread's handler and
 * sending the current attribution at once. It then counts the attempt under the AttributionBridge
 * class lock and, while retries remain, schedules a RetryRunnable on the main looper five seconds
 * later.
 */
package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

final class ReattachRunnable extends SafeRunnable {
    private AttributionBridge bridge;

    ReattachRunnable(AttributionBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void safeRun() {
        try {
            Handler handler = new Handler();
            handler.post(new RegisterRunnable(this.bridge));

            AttributionBridge.sendAttribution();

            synchronized (AttributionBridge.class) {
                AttributionBridge.retryCount++;

                // retryCount is shared with RetryRunnable, so all runs together stop once the
                // count reaches 5.
                if (AttributionBridge.retryEnabled && AttributionBridge.retryCount < 5) {
                    Handler loopHandler = new Handler(Looper.getMainLooper());
                    loopHandler.postDelayed(new RetryRunnable(this.bridge), 5 * 1000);
                }
            }
        } catch (Throwable throwable) {
            // Any Throwable switches retries off for good, including the one new Handler() throws
            // on a thread without a Looper.
            synchronized (AttributionBridge.class) {
                AttributionBridge.retryEnabled = false;
            }
        }
    }
}
