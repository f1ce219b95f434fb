/*
 * Reads the attribution held inside the Adjust default instance through reflection and reports it
 * to AppContext, with its fields as a string map and the ADID. sendAttribution posts one attempt
 * to the main looper. While no attribution is found, the shared retryRunnable reposts itself every
 * 5000 ms on mainHandler. This continues until an attribution turns up or a reflection failure
 * clears retryEnabled. Once a report has been sent, both mainHandler and retryRunnable are set to
 * null.
 */
package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AdjustAttributionSender {

    /**
     * Read and written only under the class lock, and findAttribution clears it after any
     * reflection failure, which stops further reposts.
     */
    private static boolean retryEnabled = true;

    /**
     * Runs the same attempt that sendAttribution posts and reposts itself after 5000 ms while no
     * attribution exists and retryEnabled is still true.
     */
    private static Runnable retryRunnable = new SafeRunnable() {
        @Override
        public final void safeRun() {
            try {
                AdjustAttribution attribution = findAttribution();
                if (attribution != null) {
                    if (attribution == null) {
                        return;
                    }
                    String dn_ = decryptString("").intern();
                    AppContext.getInstance().reportAttribution(dn_, collectStringFields(
                                    attribution), fetchAdid());

                    // Dropping both static references after a successful report ends the retry
                    // chain.
                    mainHandler = null;
                    retryRunnable = null;
                    return;
                }

                // The class lock is needed because findAttribution writes retryEnabled under that
                // same lock.
                synchronized (AdjustAttributionSender.class) {
                    if (retryEnabled) {
                        mainHandler.postDelayed(retryRunnable, 5000);
                    }
                }
            }
            catch (Throwable e) {}
        }
    };
    /**
     * Initialized after retryRunnable in static order, which works because the runnable reads this
     * field only when it runs.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Logs the error and returns null if Adjust.getAdid throws, so reporting still goes ahead
     * without an ADID.
     */
    private static String fetchAdid() {
        try {
            return Adjust.getAdid();
        } catch (Throwable e) {
            LogUtils.LogError(decryptString("").intern(), decryptString("").intern(), e);
        }

        return null;
    }

    /**
     * Uses a fresh Handler on the main looper, so callers on any thread start the first attempt on
     * the main thread, and the attempt body matches retryRunnable.
     */
    public static void sendAttribution() {
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                try {
                    AdjustAttribution attribution = findAttribution();
                    if (attribution != null) {
                        if (attribution == null) {
                            return;
                        }
                        String dn_ = decryptString("").intern();
                        AppContext.getInstance().reportAttribution(dn_, collectStringFields(
                                        attribution), fetchAdid());

                        mainHandler = null;
                        retryRunnable = null;
                        return;
                    }

                    synchronized (AdjustAttributionSender.class) {
                        if (retryEnabled) {
                            mainHandler.postDelayed(retryRunnable, 5000);
                        }
                    }
                }
                catch (Throwable e) {}
            }
        });
    }

    /**
     * Maps each declared field name of o to its value. Fields that read as null are skipped, and a
     * field that cannot be read or is not a String throws inside the try and is left out.
     */
    private static Map<String, String> collectStringFields(Object o) {
        Map<String, String> attributionMap = new HashMap<>();

        for (Field field : o.getClass().getDeclaredFields()) {
            try {
                if (field.get(o) != null) {
                    attributionMap.put(field.getName(), (String)field.get(o));
                }
            } catch (Exception e) {
                // nothing to do
            }
        }

        return attributionMap;
    }

    /**
     * Follows a chain from the Adjust default instance to its first ActivityHandler-typed field,
     * then to that handler's first AdjustAttribution-typed field. It returns null when the handler
     * or the attribution is not yet set.
     */
    private static AdjustAttribution findAttribution() {
        try {
            Field activityHandlerField =
                    IntegrationUtils.getFirstFieldOfType(Adjust.getDefaultInstance(),
                            ActivityHandler.class);

            // setAccessible lets get read the field even when the field is private.
            activityHandlerField.setAccessible(true);
            ActivityHandler activityHandler =
                    (ActivityHandler) activityHandlerField.get(Adjust.getDefaultInstance());

            if (activityHandler != null) {
                // get the attribution held by the activity handler
                Field attributionField =
                        IntegrationUtils.getFirstFieldOfType(activityHandler, AdjustAttribution.class);

                attributionField.setAccessible(true);

                return (AdjustAttribution) attributionField.get(activityHandler);
            }
        } catch (Throwable e) {
            // Any throw in the chain counts as permanent: reposts stop, and this attempt still
            // returns null.
            synchronized (AdjustAttributionSender.class) {
                retryEnabled = false;
            }
        }

        return null;
    }

    // The first char is the per-string key; the rest is XOR-encoded with it and a fixed key
    private static String decryptString(String xorredString) {
        // The XOR result is cast to char, so only the low 16 bits of this key affect the output.
        final long key = 3070007194936280753L;
        char[] chars = xorredString == null ? null : xorredString.toCharArray();
        char meta = chars[0];

        char[] result = new char[chars.length - 1];
        for (int i = 1; i < chars.length; ++i) {
            // i * meta is an int and may exceed 16 bits, and the char cast keeps only its low 16
            // bits; for example, meta 3 at i 2 contributes 6.
            result[i-1] = (char)(chars[i] ^ (i * meta) ^ key);
        }
        return new String(result);
    }


}
