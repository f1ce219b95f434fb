/*
 * Holds process-wide settings in one lazily created instance: two keys, a session token, a device
 * id, a name, an enabled flag, and region, session and label strings that have no setters. Most
 * defaults come from decodeString, which turns encoded literals into text while the instance is
 * built. compose joins the primary key, a decoded one-char separator and a caller value. isReady
 * reports whether a non-empty token has been stored, so callers set the token before relying on
 * it.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;

public class ConfigStore {

    /**
     * Set only by getInstance.
     */
    private static ConfigStore instance;

    private String primaryKey = decodeString((byte) 74, "", 24).intern();
    private String secondaryKey = decodeString((byte) 38, "", 22).intern();
    /**
     * Stays empty until setToken, so isReady is false at first.
     */
    private String token = "";
    /**
     * Null until setDeviceId, so readers must handle null.
     */
    private String deviceId = null;

    private String name = decodeString((byte) 63, "", 7).intern();
    private boolean enabled = true;
    private String region = decodeString((byte) 89, "", 15).intern();
    private String sessionId = decodeString((byte) 124, "", 10).intern();
    private String label = decodeString((byte) 27, "", 15).intern();

    public static ConfigStore getInstance() {
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (ConfigStore.class) {
            if (instance == null)
                instance = new ConfigStore();
        }
        return instance;
    }

    private ConfigStore() {}

    public final boolean isReady() {
        // TextUtils.isEmpty treats null and "" alike, so setToken(null) also makes this false.
        return !TextUtils.isEmpty(token);
    }

    public final String compose(String other) {
        // Nulls become empty strings, so compose(null) returns the primary key followed by the
        // separator.
        return (primaryKey != null ? primaryKey : "") + decodeString((byte) 116, "", 1).intern() + (other != null ? other : "");
    }

    public final String getPrimaryKey() {
        return primaryKey;
    }

    public final void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public final String getSecondaryKey() {
        return secondaryKey;
    }

    public final void setSecondaryKey(String skey) {
        this.secondaryKey = skey;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getRegion() {
        return region;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getLabel() {
        return label;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private static int counterA = 0;
    private static int counterB = 1;

    /**
     * Read as overlay. Decoded pairs index into it.
     */
    private static char[] alphabet = { };
    /**
     * Used as the divisor that splits each source char into a quotient and a remainder.
     */
    private static char keyChar = 6;

    // Decodes an encoded string literal pairwise using the alphabet table
    private static String decodeString(byte key, String other, int length) {
        char[] base = other != null ? other.toCharArray() : null;
        char[] overlay = alphabet;
        char alphabetLength = keyChar;
        char[] result = new char[length];
        int secondaryKey;

        int keyFactor = 2;
        // With an odd length, the last char is decoded alone by subtracting key, and length
        // shrinks so that the pair loop sees an even count.
        int remainder = length % keyFactor;

        if (remainder != 0) {
            int primaryKey = counterA + 83;
            counterB = primaryKey % 128;
            if (primaryKey % 2 == 0) {
                length += 57;
                result[length] = (char) (base[length] * key);
            } else {
                result[--length] = (char) (base[length] - key);
            }
        }
        if (length > 1) {
            int i = 0;
            while (i < length) {
                char source = base[i];
                char element = base[i + 1];
                // Two equal chars are each shifted down by key.
                if(source == element) {
                    result[i] = (char) (source - key);
                    secondaryKey = counterB + 101;
                    counterA = secondaryKey % 128;
                    if(secondaryKey % keyFactor != 0) {

                    }
                    result[i + 1] = (char) (element - key);
                } else {
                    // Otherwise each char is split by alphabetLength into a quotient and a
                    // remainder, and overlay supplies both output chars.
                    secondaryKey = MathUtils.divide(source, alphabetLength);
                    int primaryIndex = MathUtils.remainder(source, alphabetLength);
                    int elementQuotient = MathUtils.divide(element, alphabetLength);
                    int primaryIndexElement = MathUtils.remainder(element, alphabetLength);
                    // When the remainders match, both quotients pass through wrapIndex before
                    // multiplyAdd rebuilds the overlay indices.
                    if (primaryIndex == primaryIndexElement) {
                        int add = counterB + 97;
                        counterA = add % 128;
                        if (add % keyFactor != 0) {

                        }
                        secondaryKey = MathUtils.wrapIndex(secondaryKey, alphabetLength);
                        elementQuotient = MathUtils.wrapIndex(elementQuotient, alphabetLength);
                        primaryIndex = MathUtils.multiplyAdd(secondaryKey, primaryIndex, alphabetLength);
                        primaryIndexElement = MathUtils.multiplyAdd(elementQuotient, primaryIndexElement, alphabetLength);
                        result[i] = overlay[primaryIndex];
                        result[i + 1] = overlay[primaryIndexElement];
                    } else {
                        // When the quotients match, the remainders pass through wrapIndex instead.
                        if (secondaryKey == elementQuotient) {
                            int add = counterA + 123;
                            counterB = add % 128;
                            if (add % keyFactor == 0) {

                            }
                            primaryIndex = MathUtils.wrapIndex(primaryIndex, alphabetLength);
                            primaryIndexElement = MathUtils.wrapIndex(primaryIndexElement, alphabetLength);
                            secondaryKey = MathUtils.multiplyAdd(secondaryKey, primaryIndex, alphabetLength);
                            elementQuotient = MathUtils.multiplyAdd(elementQuotient, primaryIndexElement, alphabetLength);
                            result[i] = overlay[secondaryKey];
                            result[i + 1] = overlay[elementQuotient];
                        } else {
                            // When neither part matches, each char's quotient is combined with the
                            // other char's remainder.
                            secondaryKey = MathUtils.multiplyAdd(secondaryKey, primaryIndexElement, alphabetLength);
                            elementQuotient = MathUtils.multiplyAdd(elementQuotient, primaryIndex, alphabetLength);
                            result[i] = overlay[secondaryKey];
                            result[i + 1] = overlay[elementQuotient];
                        }
                    }
                }
                // Steps one pair at a time. This relies on length being even here so that base[i +
                // 1] stays in range.
                i += 2;
            }
        }

        return new String(result);
    }
}
