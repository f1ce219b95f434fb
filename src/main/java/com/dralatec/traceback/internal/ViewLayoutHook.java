/*
 * Logs a debug message and then posts an ad-displayed local event, named by a fixed prefix, a
 * decoded separator and the name given at construction. Every literal string comes from
 * decodeString, which decrypts packed ints with BlockCipher.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class ViewLayoutHook {
    private static int[] cipherKey = {};
    private String _eventName;

    public ViewLayoutHook(String str) {
        this._eventName = str;
    }

    protected final void postDisplayed(Object obj) {
        LogUtils.LogDebug(decodeString(new int[]{}, 25).intern(), decodeString(new int[]{}, 12).intern());
        LocalEventManager.post(new StringBuilder().append(LocalEventConsts.EVENT_INTG_AD_DISPLAYED).append(decodeString(new int[]{}, 1).intern()).append(this._eventName).toString(), new JSONObject(), obj);
    }

    // Unpacks each pair of ints into four chars and decrypts them block by block
    private static String decodeString(int[] array, int length) {
        char[] dest = new char[4];
        char[] cArr2 = new char[(array.length << 1)];
        // Cloned per call, so any change processBlock makes to its key stays within this call.
        int[] key = cipherKey.clone();
        for (int i = 0; i < array.length; i += 2) {
            dest[0] = (char) (array[i] >> 16);
            dest[1] = (char) array[i];
            dest[2] = (char) (array[i + 1] >> 16);
            dest[3] = (char) array[i + 1];
            BlockCipher.processBlock(dest, key, false);
            cArr2[i << 1] = dest[0];
            cArr2[(i << 1) + 1] = dest[1];
            cArr2[(i << 1) + 2] = dest[2];
            cArr2[(i << 1) + 3] = dest[3];
        }
        // Each pair of ints gives four chars, so the buffer holds twice as many chars as ints;
        // length trims it, and 1 keeps only the first char.
        return new String(cArr2, 0, length);
    }
}
