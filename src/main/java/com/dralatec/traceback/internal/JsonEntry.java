/*
 * Wraps a JSONObject as a sortable entry. The constructor rejects objects that lack a nested
 * object holding a string and a nonzero long, or that lack a top-level string. compareTo orders
 * entries by the nested long as a timestamp and breaks ties with a nested integer sequence, while
 * equals compares only the top-level label. Accessors read the object through the synchronized
 * getJson, and release hands it to JsonSanitizer.sanitize. Every key name comes from decode, which
 * rebuilds it from cipherData, cipherKey and a mask given per call.
 */
package com.dralatec.traceback.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonEntry implements Comparable {
    // Control-flow counters, updated on every call
    private static int flowCounter = 0;
    private static int flowMirror = 1;
    private static char[] cipherData = {};
    /**
     * Multiplied by the character index inside decode, so each position of a key gets its own XOR
     * value.
     */
    private static long cipherKey = -7205565171782529127L;
    /**
     * Stored by the constructor; no method shown here reads it.
     */
    private boolean flag;
    private JSONObject json;

    /**
     * Returns -1, 0 or 1, by timestamp first and sequence second. For example, timestamps 5 and 5
     * with sequences 2 and 3 give -1, while timestamps 7 and 5 give 1 without reading sequences.
     * The cast throws ClassCastException when the argument is not a JsonEntry.
     */
    @Override
    public final int compareTo(Object obj) {
        int i = 0;
        int result = -1;
        JsonEntry o = (JsonEntry) obj;
        long thisTs = getTimestamp();
        long thatTs = o.getTimestamp();
        if (thisTs < thatTs) {
            int step = flowCounter + 117;
            flowMirror = step % 128;
            switch (step % 2 != 0 ? 1 : i) {
                case 1:
                    break;
                default:
                    ((JsonEntry) null).superHashCode();
                    break;
            }
            int step2 = flowCounter + 5;
            flowMirror = step2 % 128;
        } else {
            // 83 means this timestamp is later, so the entry sorts after the other one; 15 falls
            // to the default branch, which compares sequences.
            switch (thisTs == thatTs ? 15 : 83) {
                case 83:
                    result = 1;
                    break;
                default: {
                    long thisSequence = getSequence();
                    long thatSequence = o.getSequence();
                    if (thisSequence < thatSequence) {
                        int step = flowCounter + 125;
                        flowMirror = step % 128;
                        if (step % 2 == 0) {
                            int length = ((Object[]) null).length;
                        }
                        break;
                    }
                    switch (thisSequence == thatSequence ? 79 : 73) {
                        case 79:
                            result = 0;
                            break;
                        default:
                            result = 1;
                            break;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Checks run in this order: null argument, nested object, its string, its long, then the
     * top-level label. The first failure throws and nothing is stored. org.json's getJSONObject,
     * getString and getLong throw JSONException when a key is absent or of the wrong type, so a
     * missing field also fails here.
     */
    public JsonEntry(JSONObject json2, boolean flag2) throws JSONException {
        if (json2 == null) {
            throw new NullPointerException(decode(24, 16, '\ub64d').intern());
        } else if (json2.getJSONObject(decode(8, 0, '\u0aff').intern()) == null) {
            throw new JSONException(decode(32, 40, '\u50cb').intern());
        } else if (json2.getJSONObject(decode(8, 0, '\u0aff').intern()).getString(decode(4, 72, '\0').intern()) == null) {
            throw new JSONException(decode(24, 76, '\0').intern());
        } else if (json2.getJSONObject(decode(8, 0, '\u0aff').intern()).getLong(decode(2, 8, '\u58ae').intern()) == 0L) {
            throw new JSONException(decode(21, 100, '\0').intern());
        } else if (json2.getString(decode(4, 12, '\0').intern()) == null) {
            throw new JSONException(decode(24, 121, '\ubb44').intern());
        } else {
            this.json = json2;
            this.flag = flag2;
        }
    }

    public final synchronized JSONObject getJson() {
        int step = flowCounter + 41;
        flowMirror = step % 128;
        JSONObject object;
        if (step % 2 == 0) {
            object = this.json;
            int crash = 22 / 0;
        } else {
            object = this.json;
        }
        return object;
    }

    /**
     * Runs under the same lock as getJson.
     */
    public final synchronized void release() {
        if (this.json != null) {
            int step = flowMirror + 125;
            flowCounter = step % 128;
            JsonSanitizer.sanitize(this.json);
            int step2 = flowCounter + 43;
            flowMirror = step2 % 128;
            return;
        }
        return;
    }

    public final JSONObject getPayload() {
        int step = flowMirror + 71;
        flowCounter = step % 128;
        JSONObject optJSONObject;
        if (step % 2 != 0) {
            optJSONObject = getJson().optJSONObject(decode(93, 0, '\u0aff').intern());
        } else {
            optJSONObject = getJson().optJSONObject(decode(8, 0, '\u0aff').intern());
        }
        int step2 = flowMirror + 67;
        flowCounter = step2 % 128;
        if (step2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return optJSONObject;
    }

    /**
     * Reads the nested long that the constructor checked; optLong yields 0 if the key is absent.
     */
    private long getTimestamp() {
        int step = flowCounter + 17;
        flowMirror = step % 128;
        long timestamp = getJson().optJSONObject(decode(8, 0, '\u0aff').intern()).optLong(decode(2, 8, '\u58ae').intern());
        int step2 = flowCounter + 81;
        flowMirror = step2 % 128;
        return timestamp;
    }

    private long getSequence() {
        int step = flowCounter + 93;
        flowMirror = step % 128;
        // optInt gives 0 for a missing key, and the int is widened to long for comparison.
        long optInt = step % 2 == 0
                ? getJson().optJSONObject(decode(68, 0, '\u0aff').intern()).optInt(decode(4, 88, '\uf5f0').intern())
                : getJson().optJSONObject(decode(8, 0, '\u0aff').intern()).optInt(decode(2, 10, '\uf5f0').intern());
        return optInt;
    }

    /**
     * Returns the top-level label, or an empty string through optString when the key is absent.
     */
    public final String getLabel() {
        int step = flowCounter + 7;
        flowMirror = step % 128;
        String label = getJson().optString(decode(4, 12, '\0').intern());
        int step2 = flowCounter + 3;
        flowMirror = step2 % 128;
        if (step2 % 2 == 0) {
            ((JsonEntry) null).superHashCode();
        }
        return label;
    }

    @Override
    public final String toString() {
        int step = flowMirror + 73;
        flowCounter = step % 128;
        String jSONObject;
        if (step % 2 != 0) {
            jSONObject = getJson().toString();
            int crash = 83 / 0;
        } else {
            jSONObject = getJson().toString();
        }
        int step2 = flowMirror + 111;
        flowCounter = step2 % 128;
        if (step2 % 2 != 0) {
            int crash = 34 / 0;
        }
        return jSONObject;
    }

    /**
     * Entries are equal when their labels match, so two entries with different timestamps can be
     * equal while compareTo reports them as different.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        int step = flowMirror + 43;
        flowCounter = step % 128;
        if (this == obj) {
            int step2 = flowMirror + 77;
            flowCounter = step2 % 128;
            return true;
        }
        if (obj == null) {
            return z;
        }
        int step3 = flowMirror + 79;
        flowCounter = step3 % 128;
        if (this.getClass() != obj.getClass()) {
            return z;
        }
        JsonEntry jsonEntry = (JsonEntry) obj;
        z = this.getJson().optString(decode(4, 12, '\0').intern())
                .equals(jsonEntry.getJson().optString(decode(4, 12, '\0').intern()));
        return z;
    }

    /**
     * Delegates to the held JSONObject's hashCode and returns 0 when getJson yields null.
     */
    @Override
    public final int hashCode() {
        int i = 0;
        int step = flowCounter + 3;
        flowMirror = step % 128;
        if (getJson() != null) {
            int step2 = flowCounter + 61;
            flowMirror = step2 % 128;
            if (step2 % 2 != 0) {
                i = 1;
            }
            if (i == 1) {
                return getJson().hashCode();
            }
            int hash = getJson().hashCode();
            int crash = 94 / 0;
            return hash;
        }
        return i;
    }

    // Decodes an obfuscated string constant from cipherData
    private static String decode(int length, int offset, char mask) {
        int step = flowCounter + 45;
        flowMirror = step % 128;
        char[] cArr = new char[length];
        int index = 0;
        while (index < length) {
            int step2 = flowMirror + 93;
            flowCounter = step2 % 128;
            // Each output char is the stored char XOR the index times cipherKey XOR the mask, cut
            // to 16 bits; length and offset choose the slice of cipherData that is read.
            cArr[index] = (char) (int) (cipherData[offset + index] ^ index * cipherKey ^ mask);
            index++;
        }
        return new String(cArr);
    }

    // Object identity hash, bypassing the override
    private int superHashCode() {
        return super.hashCode();
    }
}
