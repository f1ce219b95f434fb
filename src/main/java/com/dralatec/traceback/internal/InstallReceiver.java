/*
 * Pulls attribution data from the Singular SDK and forwards it as a string map through AppContext.
 * register posts one attempt to the main thread and then schedules a delayed retry;
 * registerAttribution reads Singular's first boolean field by reflection and, when it is true,
 * gives Singular a handler that converts the JSON with parseJsonMap and sends it. The static flags
 * registered and sent link these steps, so the retry runs only when the reflective check succeeded
 * but nothing has been sent. Failures are logged or reported instead of thrown.
 */
package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.singular.sdk.AttributionDataHandler;
import net.singular.sdk.Singular;

import org.json.JSONException;
import org.json.JSONObject;

public final class InstallReceiver {
    private static long seed = 8726049019037295947L;
    /**
     * Set by the attribution handler once a send returns; package-visible and read by the retry.
     */
    static boolean sent = false;
    private static boolean registered = false;
    /**
     * Counts retry attempts; rescheduling stops once it reaches 20.
     */
    private static int retryCount = 0;

    public static void register() {
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // The retry is scheduled only after this first attempt returns, so its 5000 ms
                // delay starts from then.
                registerAttribution();
                scheduleRetry();
            }
        });
    }

    public static void scheduleRetry() {
        new Handler(Looper.getMainLooper()).postDelayed(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // Retries while Singular was checked but attribution data has not been sent yet
                if (registered && !sent) {
                    try {
                        retryCount++;
                        registerAttribution();
                    } catch (Exception e) {
                        if ((e instanceof RuntimeException) && retryCount < 20) {
                            // Re-posts this same runnable 5000 ms later on the current thread's
                            // looper, so retryCount caps the loop at 20 attempts.
                            new Handler().postDelayed(this, 5000L);
                        }
                    }
                }
            }
        }, 5000);
    }

    /**
     * Values are read with getString; an object with no keys gives an empty map, and a
     * JSONException returns null instead of a partial map.
     */
    static Map<String, String> parseJsonMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            Iterator<?> keys = json.keys();
            // Case 1 skips the do-while, which would otherwise call next() before any hasNext()
            // check.
            boolean empty = keys.hasNext() ? false : true;
            switch (empty ? 1 : 0) {
                case 0:
                    do {
                        String key = (String) keys.next();
                        map.put(key, json.getString(key));
                    } while (keys.hasNext());
                    break;
                case 1:
                    break;
            }
            return map;
        } catch (JSONException e2) {
            return null;
        }
    }

    private static void registerAttribution() {
        try {
            // Reads the first boolean field declared by Singular before requesting attribution data
            Field firstFieldOfType = IntegrationUtils.getFirstFieldOfType(Singular.class, boolean.class);
            firstFieldOfType.setAccessible(true);
            // This works only when the field is static, since Field.get ignores its argument for a
            // static field.
            boolean enabled = (Boolean) firstFieldOfType.get(firstFieldOfType.getName());
            // Set before the enabled check, so when the flag is false the retry keeps calling
            // back, because sent stays false.
            registered = true;
            if (enabled) {
                AttributionDataHandler handler = new AttributionDataHandler() {
                    @Override
                    public final void handle(JSONObject attribution) {
                        try {
                            AppContext.getInstance().send(decodeString("").intern(), parseJsonMap(attribution));
                            // Reached only if send returns without throwing.
                            sent = true;
                        } catch (Throwable th) {
                            // Send failures are logged here instead of propagating into Singular's
                            // callback.
                            LogHelper.logThrowable(decodeAttr((short) 0, 1444851870, -3, -1565147024, (byte) 0).intern(), decodeAttr((short) 0, 1444851856, 2, -1565146999, (byte) 0).intern(), th, false);
                        }
                    }
                };

                // Singular calls the handler later with its attribution JSON; nothing here waits
                // for it.
                Singular.getAttributionData(handler);
            }
        } catch (Throwable e) {
            // Any failure, such as a missing or non-static field, is reported through
            // IntegrationUtils, so this method does not throw.
            IntegrationUtils.sendErrorForIntegration(decodeString("").intern(), decodeString("").intern(), decodeString("").intern(), e);
        }
    }

    // First char is the key; the remaining chars are xored with their index times the key and the seed
    static String decodeString(String str) {
        char[] chars;
        if (str != null) {
            chars = str.toCharArray();
        } else {
            chars = null;
        }
        // The first char is only the key and is dropped, so the result is one char shorter; for
        // example, with key 2 the char at index 3 is xored with 6, then with the low 16 bits of
        // seed.
        char c2 = chars[0];
        char[] cArr2 = new char[chars.length - 1];
        for (int i3 = 1; i3 < chars.length; i3++) {
            cArr2[i3 - 1] = (char) (((char) (chars[i3] ^ (i3 * c2))) ^ seed);
        }
        return new String(cArr2);
    }

    /**
     * Table and offsets used by decodeAttr to derive each string's length, read position and first
     * char.
     */
    private static byte[] attrBytes = {};
    private static int attrIndexOffset = 1565147024;
    private static int attrLengthOffset = 29;
    private static int attrCharBase = -1444851787;

    // Each char is the previous one plus a masked table byte, read backwards from the computed position
    private static String decodeAttr(short shift, int charOffset, int length, int index, byte mask) {
        StringBuilder sb2 = new StringBuilder();
        // With attrLengthOffset 29, a length argument of -3 gives 26 chars; only a sum of exactly
        // -1 takes the length from the table.
        int count = attrLengthOffset + length;
        boolean fromTable = count == -1;
        if (fromTable) {
            if (attrBytes != null) {
                count = (byte) (attrBytes[attrIndexOffset + index] + attrLengthOffset);
            } else {
                count = (short) (((short[]) null)[attrIndexOffset + index] + attrLengthOffset);
            }
        }
        if (count > 0) {
            int position = index + count - 2 + attrIndexOffset + (fromTable ? 1 : 0);
            // The first char depends only on attrCharBase plus charOffset.
            char c = (char) (attrCharBase + charOffset);
            sb2.append(c);
            for (int i = 1; i < count; i++) {
                if (attrBytes != null) {
                    c = (char) (((byte) (attrBytes[position] + shift) ^ mask) + c);
                } else {
                    c = (char) (((short) (((short[]) null)[position] + shift) ^ mask) + c);
                }
                position--;
                sb2.append(c);
            }
        }
        return sb2.toString();
    }
}
