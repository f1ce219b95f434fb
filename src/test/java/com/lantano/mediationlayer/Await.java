/*
 * Polls a test condition until it holds, idling Robolectric's main looper between polls so that
 * callbacks posted there by worker threads get to run. seen and has turn a search of a shared
 * event list into such a condition.
 */
package com.lantano.mediationlayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Waits for what the ad stack does on its worker threads, running the main looper meanwhile.
 */
public final class Await {

    private Await() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds with a poll every 20 ms, so an event that never comes fails
        // the test after at most about 500 polls instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle pass after success lets work posted alongside the awaited event run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Callable<Boolean> seen(final List<String> list, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return has(list, text);
            }
        };
    }

    public static boolean has(List<String> list, String text) {
        // Locking the list itself matches the lock Collections.synchronizedList uses, so this loop
        // cannot race with listener threads that add lines.
        synchronized (list) {
            for (String line : list) {
                if (line.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
