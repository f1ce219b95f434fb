/*
 * Cleans org.json trees in place before reporting: sanitize walks an object's keys, sanitizeArray
 * walks array slots, and both hand each value to sanitizeValue. That method recurses into nested
 * objects and arrays and returns a string only for string values, which are shortened to the
 * configured maximum taken from TracebackController. Empty strings under object keys are removed,
 * and JSON errors are logged instead of being thrown.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSanitizer {

    /**
     * Extracts a {@link List} of strings from {@link JSONObject} if it exists.  Otherwise, it returns the given fallback.
     *
     * @param name The key.
     * @return The list in the JsonObject.
     */
    public static List<String> optStringList(JSONObject jsonObject, String name, List<String> fallback) {
        // Returns the fallback only when the key is missing or not an array; an empty array gives
        // an empty list, and elements that are not strings become their optString text.
        JSONArray array = jsonObject.optJSONArray(name);
        if (array != null) {
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                strings.add(array.optString(i));
            }

            return strings;
        }

        return fallback;
    }

    /**
     * Sanitizes {@link JSONObject} in place: nested values are processed recursively,
     * too long strings are truncated and empty strings are removed.
     */
    public static void sanitize(JSONObject jsonObject) {
        try {
            // names() builds a separate array, so removing keys inside the loop does not disturb
            // the indices being walked.
            JSONArray names = jsonObject.names();
            if (names != null) {
                for (int i = 0; i < names.length(); ++i) {
                    String key = names.optString(i);
                    Object value = jsonObject.opt(key);
                    String processedValue = sanitizeValue(value);
                    // Null here means the value was not a string (a nested container already
                    // cleaned, a number, a boolean), so it is left untouched.
                    if (processedValue != null) {
                        if (processedValue.equals("")) {
                            processedValue = null;
                        }

                        // In org.json, putting a null value removes the key, which is how empty
                        // strings disappear from objects.
                        jsonObject.put(key, processedValue);
                    }
                }
            }
        } catch (JSONException e) {
            // Exceptions raised in nested arrays propagate to here and end the whole pass, leaving
            // keys already processed changed and the rest unvisited.
            LogUtils.LogError(unscramble("").intern(), unscramble("").intern(), e);
        }
    }

    private static void sanitizeArray(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); ++i) {
            Object value = jsonArray.opt(i);
            String processedValue = sanitizeValue(value);
            if (processedValue != null) {
                // Unlike objects, arrays keep empty strings; only truncation is written back.
                jsonArray.put(i, processedValue);
            }
        }
    }

    private static String sanitizeValue(Object value) throws JSONException {
        String valueStr = null;

        if (value instanceof JSONObject) {
            sanitize((JSONObject) value);
        } else if (value instanceof JSONArray) {
            sanitizeArray((JSONArray) value);
        } else if (value instanceof String) {
            valueStr = (String) value;

            // Value is too big?
            if (valueStr.length() > maxStringLength()) {
                // With a maximum of 100, a 150-character string keeps its first 100 characters
                // followed by the suffix, so the result exceeds the maximum by the suffix's
                // length.
                valueStr = valueStr.substring(0, maxStringLength()) + unscramble("").intern();
            }
        }

        return valueStr;
    }

    /**
     * Reads the limit from the live configuration on every call, so a change to the configuration
     * takes effect on the next string.
     */
    private static synchronized int maxStringLength() {
        return TracebackController.getInstance().getConfig().getMaxStringLength();
    }

    private static char keyA = '\u7da0', keyB = '\ud1ee', keyC = '\u2e4b', keyD = '\u9586';

    // Deciphers an obfuscated string; the first deciphered char holds the text length.
    private static String unscramble(String token) {
        // Works on pairs of characters, deciphering each pair with TeaCipher and the four key
        // chars; the first deciphered char gives the text length, and the text itself begins at
        // index 1.
        char ch[] = (char[]) (token == null ? token : token.toCharArray());
        char[] toEncrypt = new char[ch.length];
        char[] block = new char[2];
        for (int i = 0; i < ch.length; i += 2) {
            block[0] = ch[i];
            block[1] = ch[i + 1];
            TeaCipher.decipherBlock(block, keyB, keyA, keyC, keyD);
            toEncrypt[i] = block[0];
            toEncrypt[i + 1] = block[1];
        }

        char realLength = toEncrypt[0];

        return new String(toEncrypt, 1, realLength);
    }
}
