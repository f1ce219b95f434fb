package com.dralatec.traceback;

/**
 * A Runnable whose failures are logged, never thrown to the thread that runs it.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public void run() {
        try {
            safeRun();
        } catch (Throwable e) {
            LogUtils.LogError(getClass().getName(), String.valueOf(e), e);
        }
    }

    public abstract void safeRun();
}
