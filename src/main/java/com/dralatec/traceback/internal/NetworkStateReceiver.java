/*
 * Listens for one broadcast action and keeps a static connected flag that other code reads through
 * isConnected. When the intent's boolean extra is true, it marks the network down and sends
 * EVENT_NETWORK_DISCONNECTED at once. Otherwise a new thread asks ConnectivityManager through
 * isOnline, stores the result and sends EVENT_NETWORK_CONNECTED or EVENT_NETWORK_DISCONNECTED
 * through BroadcastHelper. setConnected and isConnected are both static synchronized, so they
 * share the class lock.
 */
package com.dralatec.traceback.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

public final class NetworkStateReceiver extends BroadcastReceiver {
    // Control-flow counters, updated on every call
    private static int flowCounter = 0;
    private static int flowMirror = 1;
    private static long cipherKey = -959846981933438609L;
    private static String tag = decode("").intern();
    /**
     * Starts false, so isConnected reports no connection until the first broadcast has been
     * handled.
     */
    private static boolean connected = false;

    static void applyConnected(boolean z) {
        int step = flowCounter + 25;
        flowMirror = step % 128;
        switch (step % 2 == 0 ? 22 : 28) {
            case 22:
                setConnected(z);
                int crash = 44 / 0;
                break;
            default:
                setConnected(z);
                break;
        }
        int step2 = flowMirror + 113;
        flowCounter = step2 % 128;
        if (step2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    static {
        int step = flowCounter + 35;
        flowMirror = step % 128;
    }

    /**
     * Intents with any other action return at once; getAction is called without a null test, so
     * the intent must carry an action.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean equals;
        int step = flowCounter + 45;
        flowMirror = step % 128;
        if (step % 2 == 0) {
            equals = intent.getAction().equals(decode("").intern());
            int crash = 90 / 0;
            switch (equals ? '>' : 'W') {
                case '>':
                    break;
                default:
                    return;
            }
        } else if (!intent.getAction().equals(decode("").intern())) {
            return;
        }
        LogUtils.LogDebug(tag, decode("").intern());
        // A true extra (false by default when absent) is taken as a definite loss of network, so
        // no query is made.
        if (intent.getBooleanExtra(decode("").intern(), false)) {
            LogUtils.LogDebug(tag, decode("").intern());
            BroadcastHelper.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_DISCONNECTED));
            setConnected(false);
        } else {
            // The query and its broadcast run on a new thread, not the one delivering the intent.
            // The flag is set before the event is sent, so listeners that call isConnected on
            // receipt see the new state.
            new Thread() {
                @Override
                public final void run() {
                    if (NetworkStateReceiver.isOnline()) {
                        NetworkStateReceiver.applyConnected(true);
                        BroadcastHelper.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_CONNECTED));
                        return;
                    }
                    NetworkStateReceiver.applyConnected(false);
                    BroadcastHelper.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(LocalEventConsts.EVENT_NETWORK_DISCONNECTED));
                }
            }.start();
            int step2 = flowMirror + 49;
            flowCounter = step2 % 128;
        }
    }

    public static synchronized boolean isConnected() {
        boolean isConnected;
        int step = flowMirror + 13;
        flowCounter = step % 128;
        isConnected = connected;
        int step2 = flowMirror + 97;
        flowCounter = step2 % 128;
        return isConnected;
    }

    private static synchronized void setConnected(boolean z) {
        int step = flowCounter + 61;
        flowMirror = step % 128;
        connected = z;
        int step2 = flowCounter + 43;
        flowMirror = step2 % 128;
    }

    /**
     * Returns true only when AppContext's context yields an active NetworkInfo that reports
     * isConnected. No active network gives false.
     */
    public static boolean isOnline() {
        NetworkInfo networkInfo;
        int step = flowMirror + 41;
        flowCounter = step % 128;
        boolean z = false;
        if (step % 2 != 0) {
            networkInfo = ((ConnectivityManager) AppContext.getInstance().getContext().getSystemService(decode("").intern())).getActiveNetworkInfo();
            int length = ((Object[]) null).length;
            if (networkInfo == null) {
                return false;
            }
        } else {
            networkInfo = ((ConnectivityManager) AppContext.getInstance().getContext().getSystemService(decode("").intern())).getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
        }
        if (networkInfo.isConnected()) {
            LogUtils.LogDebug(tag, decode("").intern() + networkInfo.getTypeName() + decode("").intern());
            z = true;
            int step2 = flowCounter + 73;
            flowMirror = step2 % 128;
        }
        return z;
    }

    // Decodes an obfuscated string constant
    private static String decode(String s) {
        char[] charArray;
        if (s != null) {
            charArray = s.toCharArray();
        } else {
            charArray = null;
        }
        // StringCipher.process produces a char array whose first four chars serve as a key for the
        // rest.
        char[] process = StringCipher.process(cipherKey, charArray);
        int step = flowMirror + 39;
        flowCounter = step % 128;
        int index = 4;
        while (index < process.length) {
            int step2 = flowCounter + 91;
            flowMirror = step2 % 128;
            int offset = index - 4;
            // Each char from index 4 on is XORed with the key char at index mod 4 and with its
            // distance from index 4 times cipherKey. At index 9, for example, it uses key char 1
            // and 5 times cipherKey.
            process[index] = (char) (int) (process[index] ^ process[index % 4] ^ offset * cipherKey);
            index++;
        }
        // The four key chars are dropped, so the result is four chars shorter than the processed
        // array.
        String str = new String(process, 4, process.length - 4);
        int step3 = flowMirror + 121;
        flowCounter = step3 % 128;
        if (step3 % 2 != 0) {
            int crash = 12 / 0;
        }
        return str;
    }
}
