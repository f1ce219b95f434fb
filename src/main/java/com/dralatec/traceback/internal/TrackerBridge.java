/*
 * Works out at runtime which of four attribution tracker SDKs can be resolved, sets up the
 * matching integration for each one found, then replays a parameter string saved in shared
 * preferences. getInstance picks, once and under a class lock, a subclass that either references
 * the SDK classes directly or looks them up by name with Class.forName. The availability checks
 * probe an SDK only through the abstract class-lookup methods, and any Throwable from a lookup
 * counts as the SDK being absent. initIntegrations runs the checks in a fixed order and posts a
 * PendingParamsTask to the main looper. That task reads the stored string, splits it into pairs
 * with parseParams, sends it through EventSender and clears it. The static counters are shared,
 * unsynchronized state that many methods rewrite as they run.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONObject;

/**
 * Common flows for using the AppsFlyer, Adjust, Kochava and Singular SDKs at runtime.
 * Lets the library keep working even when one or more of the tracker SDKs are not linked to the application layer.
 */
public abstract class TrackerBridge {
    /**
     * Created lazily and never replaced, so the choice between direct and reflective lookup is
     * fixed for the life of the process.
     */
    private static TrackerBridge instance;
    // Branch-state counters: evenCounter always stays even, oddCounter always stays odd.
    static int evenCounter = 0;
    static int oddCounter = 1;
    /**
     * decode reads from encodedChars at a caller-given offset and length, combining each char with
     * this key and a per-call key char.
     */
    private static long decodeKey = -5813655286178395523L;
    private static char[] encodedChars = {};

    /**
     * The class-object lock ensures that concurrent first calls create only one instance. When
     * Prode.isEnabled() returns true, DirectSdkLoader is used, with compile-time class references;
     * otherwise ReflectiveSdkLoader resolves the classes by name.
     */
    public static TrackerBridge getInstance() {
        synchronized (TrackerBridge.class) {
            if (instance == null) {
                if (Prode.isEnabled()) {
                    instance = new DirectSdkLoader();
                } else {
                    instance = new ReflectiveSdkLoader();
                }
            }
        }
        return instance;
    }

    /**
     * The four checks run independently in the order AppsFlyer, Adjust, Kochava, Singular, and a
     * missing SDK only skips its own block. A Throwable from any step ends the whole method. For
     * example, if AppsFlyer setup throws, Adjust, Kochava and Singular are skipped and the
     * pending-params task is never posted.
     */
    public final void initIntegrations(Context context) {
        try {
            if (isAppsFlyerAvailable()) {
                int step = oddCounter + 17;
                evenCounter = step % 128;
                if (step % 2 != 0) {
                    AppsFlyerIntegration.init(context);
                    int length = ((Object[]) null).length;
                } else {
                    AppsFlyerIntegration.init(context);
                }
            }
            if (isAdjustAvailable()) {
                AdjustAttributionSender.sendAttribution();
            }
            if (isKochavaAvailable()) {
                AttributionBridge eventBridge = AttributionBridge.getInstance();
                // The reattach runs later on the main thread, not inline, using the
                // AttributionBridge singleton taken on the calling thread.
                new Handler(Looper.getMainLooper()).post(new ReattachRunnable(eventBridge));
            }
            if (isSingularAvailable()) {
                int step = evenCounter + 59;
                oddCounter = step % 128;
                InstallReceiver.register();
            }
            // Posted after the SDK hooks above have been set up. The task gets this bridge and the
            // same context, and it runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new PendingParamsTask(this, context));
        } catch (Throwable e) {
            // The first argument is decoded from the same key, offset and length as the log tag
            // used by the availability checks below.
            IntegrationUtils.sendErrorForIntegration(decode('\u773f', 0, 25).intern(), decode('\u7d00', 25, 30).intern(),
                    decode('\0', 55, 11).intern(), e);
        }
    }

    /**
     * Passes the data on to AppsFlyerIntegration only when the AppsFlyer lookup succeeds;
     * otherwise it does nothing. Failures are reported through IntegrationUtils instead of being
     * thrown, so callers never see an exception from here.
     */
    public static void handleAppsFlyerData(Context context, JSONObject data) {
        try {
            if (getInstance().isAppsFlyerAvailable()) {
                int step = evenCounter + 33;
                oddCounter = step % 128;
                AppsFlyerIntegration.handleData(context, data);
                step = oddCounter + 119;
                evenCounter = step % 128;
            }
            int step = oddCounter + 71;
            evenCounter = step % 128;
        } catch (Throwable e) {
            IntegrationUtils.sendErrorForIntegration(decode('\u773f', 0, 25).intern(), decode('\ua0c5', 66, 26).intern(),
                    decode('\uf8d8', 92, 9).intern(), e);
        }
    }

    /**
     * Splits the string into pairs on one decoded separator, then splits each pair on a second
     * decoded separator. A pair that throws, such as one with no second separator, where parts[1]
     * is out of bounds, is logged and dropped while the other pairs go on. A later duplicate key
     * overwrites an earlier one. A null params throws out of split, since that call sits outside
     * the try.
     */
    static Map<String, String> parseParams(String params) {
        Map<String, String> result = new HashMap<>();
        for (String pair : params.split(decode('\0', 101, 1).intern())) {
            int step = oddCounter + 79;
            evenCounter = step % 128;
            try {
                if (step % 2 != 0) {
                    String[] parts = pair.split(decode('\ucc37', 94, 0).intern());
                    result.put(parts[0], parts[0]);
                } else {
                    String[] parts = pair.split(decode('\ucc37', 102, 1).intern());
                    result.put(parts[0], parts[1]);
                }
            } catch (Exception e) {
                // The logged message ends with the pair that failed, so the bad input can be found
                // in the log.
                LogUtils.LogError(decode('\u773f', 0, 25).intern(),
                        new StringBuilder().append(decode('\0', 103, 23).intern()).append(pair).toString(), e);
            }
            step = oddCounter + 107;
            evenCounter = step % 128;
        }
        return result;
    }

    /**
     * Stores the string under the same decoded preference key that hasPendingParams and
     * getPendingParams read. commit() writes synchronously before returning. Passing null removes
     * the entry, which is how PendingParamsTask clears it after sending.
     */
    public static void setPendingParams(Context context, String params) {
        int step = evenCounter + 99;
        oddCounter = step % 128;
        DeviceInfo.getPrefs(context).edit().putString(decode('\ue416', 126, 8).intern(), params).commit();
        step = evenCounter + 23;
        oddCounter = step % 128;
        if (step % 2 == 0) {
            ((TrackerBridge) null).superHashCode();
        }
    }

    /**
     * Available means appsFlyerClass returned without throwing. Catching Throwable makes both
     * ClassNotFoundException and NoClassDefFoundError read as absent. A debug line is logged on
     * either outcome.
     */
    private boolean isAppsFlyerAvailable() {
        int step = oddCounter + 87;
        evenCounter = step % 128;
        try {
            appsFlyerClass();
            LogUtils.LogDebug(decode('\u773f', 0, 25).intern(), decode('\u5ef7', 134, 23).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decode('\u773f', 0, 25).intern(), decode('\0', 157, 28).intern());
            return false;
        }
        step = evenCounter + 17;
        oddCounter = step % 128;
        if (step % 2 == 0) {
            int quotient = 40 / 0;
        }
        return true;
    }

    /**
     * Same rule as the AppsFlyer check: any Throwable from adjustClass means absent and returns
     * false.
     */
    private boolean isAdjustAvailable() {
        int step = evenCounter + 35;
        oddCounter = step % 128;
        try {
            adjustClass();
            LogUtils.LogDebug(decode('\u773f', 0, 25).intern(), decode('\ua190', 185, 20).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decode('\u773f', 0, 25).intern(), decode('\u8c6f', 205, 25).intern());
            return false;
        }
        step = evenCounter + 57;
        oddCounter = step % 128;
        return true;
    }

    /**
     * Both branches perform the same lookup and differ only in the debug text they log; any
     * Throwable returns false.
     */
    private boolean isKochavaAvailable() {
        int step = evenCounter + 29;
        oddCounter = step % 128;
        try {
            if (step % 2 == 0) {
                kochavaClass();
                LogUtils.LogDebug(decode('\u773f', 1, 7).intern(), decode('\0', 12732, 56).intern());
            } else {
                kochavaClass();
                LogUtils.LogDebug(decode('\u773f', 0, 25).intern(), decode('\0', 230, 21).intern());
            }
        } catch (Throwable e) {
            LogUtils.LogDebug(decode('\u773f', 0, 25).intern(), decode('\u2123', 251, 26).intern());
            return false;
        }
        step = evenCounter + 87;
        oddCounter = step % 128;
        return true;
    }

    private boolean isSingularAvailable() {
        boolean available = true;
        int step = oddCounter + 13;
        evenCounter = step % 128;
        try {
            if (step % 2 == 0) {
                singularClass();
                LogUtils.LogDebug(decode('\u773f', 0, 25).intern(), decode('\0', 277, 22).intern());
            } else {
                singularClass();
                LogUtils.LogDebug(decode('\u773f', 1, 7).intern(), decode('\0', 6919, 43).intern());
                available = false;
            }
        } catch (Throwable e) {
            // A failed Singular lookup always gives false here, whatever branch was taken.
            LogUtils.LogDebug(decode('\u773f', 0, 25).intern(), decode('\0', 299, 27).intern());
            available = false;
        }
        return available;
    }

    /**
     * True only when a non-null string is stored, so an empty stored string still counts as
     * pending.
     */
    public static boolean hasPendingParams(Context context) {
        int step = oddCounter + 51;
        evenCounter = step % 128;
        if (DeviceInfo.getPrefs(context).getString(decode('\ue416', 126, 8).intern(), null) == null) {
            return false;
        }
        step = evenCounter + 83;
        oddCounter = step % 128;
        return true;
    }

    /**
     * Returns null when nothing is stored, and PendingParamsTask uses that null to mean there is
     * nothing to send.
     */
    private static String getPendingParams(Context context) {
        int step = evenCounter + 49;
        oddCounter = step % 128;
        String params = DeviceInfo.getPrefs(context).getString(decode('\ue416', 126, 8).intern(), null);
        step = oddCounter + 117;
        evenCounter = step % 128;
        return params;
    }

    /**
     * Builds a string of the requested length from encodedChars starting at offset. A length of
     * zero skips the loop and yields an empty string.
     */
    static String decode(char key, int offset, int length) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int step = evenCounter + 59;
            oddCounter = step % 128;
            if (step % 2 == 0) {
                chars[index] = (char) ((encodedChars[offset * index] & (index & decodeKey)) % key);
                index += 27;
            } else {
                // Each output char is the source char XORed with index times decodeKey and with
                // key. Casting the long result to char keeps only its low 16 bits.
                chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
                index++;
            }
            step = oddCounter + 121;
            evenCounter = step % 128;
        }
        return new String(chars);
    }

    /**
     * Each lookup returns the SDK's entry class or throws. The availability checks rely on that
     * throw to mean the SDK is absent.
     */
    protected abstract Class singularClass() throws ClassNotFoundException;

    protected abstract Class kochavaClass() throws ClassNotFoundException;

    protected abstract Class appsFlyerClass() throws ClassNotFoundException;

    protected abstract Class adjustClass() throws ClassNotFoundException;

    /**
     * Returns Object's identity hash code, skipping any subclass override.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * Resolves the SDK classes by name at runtime, so the library can run without the SDK jars
     * being present. Its own static counters and key hide the parent's, so its name decoding uses
     * this class's key.
     */
    static class ReflectiveSdkLoader extends TrackerBridge {
        private static int evenCounter = 0;
        private static int oddCounter = 1;
        private static long decodeKey = 1664607313634851910L;

        private ReflectiveSdkLoader() {
        }

        @Override
        protected Class appsFlyerClass() throws ClassNotFoundException {
            int step = oddCounter + 115;
            evenCounter = step % 128;
            // Class.forName throws ClassNotFoundException when the name is not on the classpath,
            // and that exception reaches the parent's availability check.
            Class sdkClass = Class.forName(decodeName("").intern());
            step = oddCounter + 27;
            evenCounter = step % 128;
            if (step % 2 != 0) {
                ((ReflectiveSdkLoader) null).superHashCode();
            }
            return sdkClass;
        }

        @Override
        protected Class adjustClass() throws ClassNotFoundException {
            int step = oddCounter + 81;
            evenCounter = step % 128;
            Class sdkClass = Class.forName(decodeName("").intern());
            step = oddCounter + 27;
            evenCounter = step % 128;
            return sdkClass;
        }

        @Override
        protected Class kochavaClass() throws ClassNotFoundException {
            int step = evenCounter + 83;
            oddCounter = step % 128;
            Class sdkClass;
            if (step % 2 == 0) {
                sdkClass = Class.forName(decodeName("").intern());
                int length = ((Object[]) null).length;
            } else {
                sdkClass = Class.forName(decodeName("").intern());
            }
            step = oddCounter + 115;
            evenCounter = step % 128;
            if (step % 2 != 0) {
                ((ReflectiveSdkLoader) null).superHashCode();
            }
            return sdkClass;
        }

        @Override
        protected Class singularClass() throws ClassNotFoundException {
            int step = evenCounter + 35;
            oddCounter = step % 128;
            Class sdkClass = Class.forName(decodeName("").intern());
            step = oddCounter + 45;
            evenCounter = step % 128;
            return sdkClass;
        }

        /**
         * The first char is the seed, and each later char at position i is XORed with i times seed
         * and with decodeKey. The output is one char shorter than the input, so five input chars
         * give four.
         */
        private static String decodeName(String encoded) {
            int step = oddCounter + 97;
            evenCounter = step % 128;
            char[] chars;
            if (encoded != null) {
                chars = encoded.toCharArray();
                step = oddCounter + 101;
                evenCounter = step % 128;
            } else {
                chars = null;
            }
            char seed = chars[0];
            char[] decoded = new char[chars.length - 1];
            for (int i = 1; i < chars.length; i++) {
                decoded[i - 1] = (char) (chars[i] ^ i * seed ^ decodeKey);
            }
            return new String(decoded);
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }

    /**
     * Overrides all four lookups with class literals, so no names are resolved. If an SDK is
     * missing, resolving its literal throws NoClassDefFoundError, which the Throwable catch in
     * each check treats as absent.
     */
    static final class DirectSdkLoader extends ReflectiveSdkLoader {
        private DirectSdkLoader() {
            super();
        }

        @Override
        protected final Class appsFlyerClass() throws ClassNotFoundException {
            return AppsFlyerLib.class;
        }

        @Override
        protected final Class adjustClass() throws ClassNotFoundException {
            return Adjust.class;
        }

        @Override
        protected final Class kochavaClass() throws ClassNotFoundException {
            return Tracker.class;
        }

        @Override
        protected final Class singularClass() throws ClassNotFoundException {
            return Singular.class;
        }
    }

    // Sends the stored parameters once and clears them afterwards.
    private static final class PendingParamsTask extends SafeRunnable {
        private static int evenCounter = 0;
        private static int oddCounter = 1;
        private static long decodeKey = 8731449006744105464L;
        private TrackerBridge bridge;
        private Context context;

        PendingParamsTask(TrackerBridge bridge, Context context) {
            super();
            this.bridge = bridge;
            this.context = context;
        }

        /**
         * Does nothing when no string is stored. Otherwise it builds an event holding the raw
         * string under one decoded key plus every parsed pair, so a parsed key equal to that
         * decoded key replaces the raw entry.
         */
        @Override
        public final void safeRun() {
            int step = oddCounter + 71;
            evenCounter = step % 128;
            String params;
            if (step % 2 != 0) {
                params = getPendingParams(context);
                ((PendingParamsTask) null).superHashCode();
            } else {
                params = getPendingParams(context);
            }
            if (params == null) {
                return;
            }
            Map event = new HashMap<>();
            event.put(decodeText("").intern(), params);
            event.putAll(parseParams(params));
            EventSender.getInstance().send(decodeText("").intern(), event, null);
            // Clearing comes after the send. If send throws, this line is not reached and the
            // string stays stored.
            setPendingParams(context, null);
            step = oddCounter + 9;
            evenCounter = step % 128;
        }

        /**
         * Uses the same seed-and-XOR scheme as decodeName, but with this class's own decodeKey.
         */
        private static String decodeText(String encoded) {
            int step = oddCounter + 99;
            evenCounter = step % 128;
            char[] chars;
            if (encoded != null) {
                chars = encoded.toCharArray();
            } else {
                chars = null;
            }
            char seed = chars[0];
            char[] decoded = new char[chars.length - 1];
            int i = 1;
            while (i < chars.length) {
                step = evenCounter + 91;
                oddCounter = step % 128;
                if (step % 2 == 0) {
                    decoded[i + 1] = (char) (chars[i] ^ i >>> seed ^ decodeKey);
                    i += 31;
                } else {
                    decoded[i - 1] = (char) (chars[i] ^ i * seed ^ decodeKey);
                    i++;
                }
            }
            return new String(decoded);
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }
}
