/*
 * Retries installing the owner's delegate on the owner's main handler. Each run first tries a
 * non-forced install. If that fails and the owner's retry limit is below 5000, the runnable
 * reposts itself with that value as its delay and notifies the owner. Otherwise it logs a message
 * and forces the install.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

class DelayedDelegateRunnable extends SafeRunnable {

    /**
     * XORed into every output char of decryptString after the keystream char.
     */
    private static char mask = '\ub2a8';

    private ChartboostIntegration owner;

    DelayedDelegateRunnable(ChartboostIntegration owner_) {
        owner = owner_;
    }

    @Override
    public void safeRun() {
        // A true return means the delegate is in place, so nothing more is scheduled.
        if (!owner.setTracebackDelegate(false)) {

            if (ChartboostIntegration.getRetryLimit() < 5000) {
                ChartboostIntegration.getMainHandler().postDelayed(this, ChartboostIntegration.getRetryLimit());
                ChartboostIntegration.onRetryScheduled();
            } else {
                String TAG = decryptString("", 0, '\u0420', "\0\0\0\0", "").intern();
                final String MESSAGE = decryptString("", 0, '\ud848', "\0\0\0\0", "").intern();
                LogUtils.LogDebug(TAG, MESSAGE);
                // The result of the forced install is not checked, so this branch posts no further
                // retry.
                owner.setTracebackDelegate(true);
            }
        }

    }

    // Decodes data with a keystream generated from the seed and counter blocks
    private static String decryptString(String seed, int counterOffset, char seedMask, String counter, String data) {
        char[] dataChars = data == null ? null : data.toCharArray();
        char[] counterChars = counter == null ? null : counter.toCharArray();
        char[] seedChars = seed == null ? null : seed.toCharArray();
        // Seed and counter need at least four chars each, because mixBlock reads and writes slots
        // 0 to 3.
        char[] state = seedChars.clone();
        char[] counterState = counterChars.clone();
        state[0] ^= seedMask;
        counterState[2] += (char) counterOffset;

        int length = dataChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            BlockMixer.mixBlock(state, counterState, i);
            // mixBlock has just rewritten key slot (i+3)%4 for this i, so each data char is XORed
            // with that fresh value and then with mask.
            result[i] = (char) ((long) (dataChars[i] ^ state[(i + 3) % 4]) ^ mask);
        }
        return new String(result);
    }

}
