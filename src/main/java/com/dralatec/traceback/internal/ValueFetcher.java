/*
 * Returns whatever value is cached for a server URL built from a caller's path fragment and value,
 * and schedules a refresh of that value. The refresh is driven by session updates: a session
 * listener reads a feature flag once, and while the session is active a background task fetches
 * the URL. That task optionally AES-decrypts a JSON envelope, caches the result under the same key
 * that the synchronous path reads, and posts it to the caller's listener on the main thread. When
 * the device is offline, a one-shot network-connected event registers the listener again so the
 * fetch is retried. Constant strings are built at runtime by XOR helpers over char tables.
 */
package com.dralatec.traceback.internal;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.OnValueReceivedListener;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Delegate to fetch values from server, after checking null, etc.
 */
public final class ValueFetcher {

    /**
     * Gate for every fetch; set from the feature flag on the first session update that any
     * listener of this instance handles.
     */
    private boolean refreshAllowed = false;
    /**
     * Nothing shown resets this, so once it is true the feature flag is not read again and every
     * later update reuses the first result.
     */
    private boolean requestInFlight = false;

    /**
     * Differs from the other two entry points only in the constant key names passed on; returns
     * the cached value, which may be null.
     */
    public final String fetchValue(String urlPostfix, String valueName, OnValueReceivedListener listener) {
        return buildAndFetch(urlPostfix, decodeString(2, 0, '\0').intern(), valueName, decodeString(6, 2, '\u8735').intern(), listener);
    }

    public final String fetchValueAlt(String urlPostfix, String productId, OnValueReceivedListener listener) {
        return buildAndFetch(urlPostfix, decodeString(2, 8, '\0').intern(), productId, decodeString(6, 2, '\u8735').intern(), listener);
    }

    public final String fetchValueDirect(String urlPostfix, String urlValueStr, OnValueReceivedListener listener) {
        return buildAndFetch(urlPostfix, decodeString(4, 10, '\0').intern(), urlValueStr, decodeString(4, 14, '\uaf63').intern(), listener);
    }

    /**
     * Returns null without registering any listener when either the path fragment or the value is
     * null or empty.
     */
    private String buildAndFetch(String urlPostfix, String uniqueBaseKey, String urlValueStr, String uniqueValueKey, OnValueReceivedListener listener) {
        if (TextUtils.isEmpty(urlPostfix)) {
            return null;
        }

        if (TextUtils.isEmpty(urlValueStr)) {
            return null;
        }

        // Joins, in order, a prefix, the fragment, a separator, the base key, a separator, the
        // value, another separator and the value key; the separator at table index 27 is the one
        // fetchFromStore later swaps out.
        final String fullUrl = decodeString(9, 18, '\0').intern() + urlPostfix +
                decodeString(1, 27, '\0').intern() +
                uniqueBaseKey +
                decodeString(5, 28, '\0').intern() +
                urlValueStr +
                decodeString(1, 33, '\0').intern() +
                uniqueValueKey;

        return fetchFromStore(fullUrl, listener);
    }

    // register for session updates and return the cached value.

    private String fetchFromStore(String fullUrlKeyValue, OnValueReceivedListener listener) {
        // The request URL is this key: the store's secondary key prefixed to the built URL.
        final String key = ConfigStore.getInstance().getSecondaryKey() + decodeString(1, 27, '\0').intern() + fullUrlKeyValue;
        // String.replace swaps every occurrence, so the cache key matches the one the background
        // task writes under.
        final String secondaryKey = fullUrlKeyValue.replace(decodeString(1, 27, '\0').intern(), decodeString(1, 33, '\0').intern());

        registerFetchListener(key, secondaryKey, listener);
        // Answers at once from the cache; a fresh value only arrives later through the listener.
        return CoreManager.getInstance().getCachedValue(secondaryKey);
    }

    private void registerFetchListener(final String key, final String secondaryKey, final OnValueReceivedListener listener) {

        // Each call adds a new listener to the core manager.
        CoreManager.getInstance().addSessionListener(new SessionListener() {
            @Override
            public final void onSessionUpdate(SessionManager session) {
                synchronized (this) {
                    // Check-and-set inside the lock, so only one update computes refreshAllowed.
                    if (!requestInFlight) {
                        refreshAllowed = CoreManager.getInstance().isFeatureEnabled(session.getConfig(), decodeFromFirstChar("").intern());
                        requestInFlight = true;
                    }
                }

                // Updates for an inactive session, or while refresh is not allowed, start no task.
                if (session.isActive() && refreshAllowed) {

                    // The varargs after the task are the URL key, the cache key and the listener,
                    // in the order they are read back below.
                    DeviceInfo.executeTask(new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected final Object doInBackground(Object... objects) {

                            try {

                                String url = (String) objects[0];

                                String key = (String) objects[1];

                                OnValueReceivedListener listener = (OnValueReceivedListener) objects[2];

                                if (NetworkStateReceiver.isConnected()) {

                                    HttpResponse response;
                                    try {
                                        response = HttpClient.fetch(url);
                                        // Only a non-null response with status 200 is processed;
                                        // any other status causes a retry only if connectivity has
                                        // been lost meanwhile.
                                        if (response != null && response.getStatus().getCode() == 200) {

                                            String encryptedValue = HttpClient.getBody(response);

                                            // A body that is not JSON throws here and reaches the
                                            // catch below.
                                            JSONObject eHolder = new JSONObject(encryptedValue);
                                            // optString yields an empty string for a missing
                                            // field, so an envelope without ciphertext leaves the
                                            // body unchanged.
                                            String ctStr = eHolder.optString(decodeTaskString(3, 153, '\u4ae1').intern());
                                            if (TextUtils.isEmpty(ctStr)) {
                                                // no cipher text: the response is used as it is
                                            } else {
                                                String ivValue = eHolder.optString(decodeTaskString(2, 156, '\u17e5').intern());
                                                String saltValue = eHolder.optString(decodeTaskString(4, 158, '\0').intern());

                                                // Decrypts with the class-wide key string built once
                                                // in the static initializer, plus the envelope's IV
                                                // and salt.
                                                encryptedValue = DeviceInfo.decryptAes(
                                                        ctStr,
                                                        cacheKeyName,
                                                        ivValue,
                                                        saltValue
                                                );
                                            }

                                            // A value the named charset cannot encode is logged
                                            // with the URL and dropped without caching or
                                            // delivery.
                                            if (!Charset.forName(decodeTaskString(8, 48, '\uf347').intern()).newEncoder().canEncode(encryptedValue)) {
                                                LogHelper.logThrowable(decodeTaskString(15, 0, '\u5991').intern(), decodeTaskString(22, 56, '\u7a59').intern() + url + decodeTaskString(23, 78, '\udb3c').intern(), null, false);
                                                return null;
                                            }

                                            // Empty results are neither cached nor delivered.
                                            if (!TextUtils.isEmpty(encryptedValue)) {
                                                // Stored under the same cache key that
                                                // fetchFromStore returns from.
                                                CoreManager.getInstance().cacheValue(key, encryptedValue, decodeTaskString(19, 101, '\u6f3a').intern());
                                                // Posting to the main looper makes the listener run
                                                // on the UI thread, not on the task thread.
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                mainHandler.post(new ValueDelivery(this, listener, key, encryptedValue));
                                            }
                                        } else if (!NetworkStateReceiver.isConnected()) {
                                            // register for net. when we have net again, try again!
                                            DeviceInfo.registerLocalEvent(CoreManager.getInstance().getContext(), LocalEventConsts.EVENT_NETWORK_CONNECTED, new LocalEvent() {
                                                // Unregisters its own receiver first so it fires
                                                // once, then re-registers with the same URL key and
                                                // cache key pair.
                                                @Override
                                                public final void onEvent(final JSONObject eventJson, final Object... optParam) {

                                                    // remove itself.
                                                    BroadcastHelper.getInstance(CoreManager.getInstance().getContext()).unregisterReceiver(getBroadcastReceiver());

                                                    // try again
                                                    registerFetchListener(url, key, listener);
                                                }
                                            });
                                        }

                                    } catch (Exception e) {

                                        // A failure while offline schedules a retry; a failure
                                        // while online is only logged.
                                        if (!NetworkStateReceiver.isConnected()) {
                                            // register for net. when we have net again, try again!
                                            DeviceInfo.registerLocalEvent(CoreManager.getInstance().getContext(), LocalEventConsts.EVENT_NETWORK_CONNECTED, new LocalEvent() {
                                                @Override
                                                public final void onEvent(final JSONObject eventJson, final Object... optParam) {

                                                    // remove itself.
                                                    BroadcastHelper.getInstance(CoreManager.getInstance().getContext()).unregisterReceiver(getBroadcastReceiver());

                                                    // try again
                                                    registerFetchListener(url, key, listener);
                                                }
                                            });
                                        } else {
                                            // still connected: log the failure
                                            LogHelper.logThrowable(decodeTaskString(15, 0, '\u5991').intern(), decodeTaskString(33, 120, '\u68e2').intern() + url, e, false);
                                        }
                                    }

                                } else {
                                    // register for net. when we have net again, try again!
                                    DeviceInfo.registerLocalEvent(CoreManager.getInstance().getContext(), LocalEventConsts.EVENT_NETWORK_CONNECTED, new LocalEvent() {
                                        // Same one-shot retry as above, for the case where the
                                        // device was already offline before any request.
                                        @Override
                                        public final void onEvent(final JSONObject eventJson, final Object... optParam) {

                                            // remove itself.
                                            BroadcastHelper.getInstance(CoreManager.getInstance().getContext()).unregisterReceiver(getBroadcastReceiver());

                                            // try again
                                            registerFetchListener(url, key, listener);
                                        }
                                    });
                                }

                                // The task's result is unused; every path returns null.
                                return null;

                            } catch (Exception err) {

                                // Covers failures outside the request, such as the argument casts
                                // or registering the retry event.
                                LogHelper.logThrowable(decodeTaskString(15, 0, '\u5991').intern(), decodeTaskString(33, 15, '\0').intern(), err, false);

                                return null;
                            }
                        }

                    }, key, secondaryKey, listener);
                }
            }

            // Mixed into every character produced by decodeFromFirstChar.
            private static final long listenerSeed = -2648264083513150006L;

            // the first char is the seed for the rest
            private String decodeFromFirstChar(String string) {
                // The output is one char shorter than the input; for example, a five-char input
                // yields four chars, each XORed with its index times the first char and this seed.
                char[] chars;
                chars = (string != null) ? string.toCharArray() : null;
                char seedChar = chars[0];
                char[] result = new char[chars.length - 1];
                for (int i = 1; i < chars.length; i++) {
                    result[i - 1] = (char) (chars[i] ^ ((i * seedChar) ^ listenerSeed));
                }
                return new String(result);
            }
        });
    }

    /**
     * Seed mixed into every character built by decodeTaskString.
     */
    private static final long taskSeed = 3907705100183481663L;
    private static final char[] taskTable = new char[]{};
    /**
     * Reads maxChars entries starting at startIndex; for example, (3, 153, ...) reads indices 153,
     * 154 and 155, each XORed with the index times taskSeed and with seedChar.
     */
    private static String decodeTaskString(int maxChars, int startIndex, char seedChar) {
        char[] result = new char[maxChars];
        for (int i = 0; i < maxChars; i++) {
            result[i] = (char) (taskTable[startIndex + i] ^ ((i * taskSeed) ^ seedChar));
        }
        return new String(result);
    }

    /**
     * Seed mixed into every character built by decodeString.
     */
    private static final long seedKey = 1294033481824430067L;
    private static final char[] keyTable = new char[]{};
    /**
     * Same scheme as decodeTaskString but over keyTable and seedKey; for example, (1, 27, ...)
     * yields one char from index 27.
     */
    private static String decodeString(int maxChars, int startIndex, char initialStartRepr) {
        char startRepr = initialStartRepr;
        char seedChar = startRepr;
        char[] result = new char[maxChars];
        for (int i = 0; i < maxChars; i++) {
            result[i] = (char) (keyTable[startIndex + i] ^ ((i * seedKey) ^ seedChar));
        }
        return new String(result);
    }

    /**
     * Assigned once at class load and passed to every decryption as the key argument.
     */
    private static final String cacheKeyName;
    static {
        // Takes 70 chars starting at index 34 of keyTable.
        cacheKeyName = decodeString(70, 34, '\uc4c1').intern();
    }

}
