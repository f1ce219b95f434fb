package com.dralatec.traceback.internal;

import com.kochava.base.AttributionListener;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class AttributionBridge {
    final static class DirectBridge extends ReflectiveBridge {

        @Override
        protected final Class getListenerClass() throws ClassNotFoundException {
            return AttributionListener.class;
        }

        @Override
        protected final Class getUpdateListenerClass() throws ClassNotFoundException {
            return AttributionUpdateListener.class;
        }
    }

    static class ReflectiveBridge extends AttributionBridge {
        private static final int CLASS_NAME_MASK = -1482752480;

        @Override
        protected Class getListenerClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName('\0', "", "", "", 0).intern());
        }

        @Override
        protected Class getUpdateListenerClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName('\u37cf', "", "", "", 0).intern());
        }

        // Same stream cipher as decodeString, with an int mask
        private static String decodeClassName(char keyXor, String stateSeed, String keySeed, String encoded, int stateOffset) {
            char[] data = encoded != null ? encoded.toCharArray() : null;
            char[] keyChars = keySeed != null ? keySeed.toCharArray() : null;
            char[] stateChars = stateSeed != null ? stateSeed.toCharArray() : null;
            char[] key = keyChars.clone();
            char[] state = stateChars.clone();
            key[0] ^= keyXor;
            state[2] += (char) stateOffset;
            int length = data.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                Mixer.mix(key, state, i);
                out[i] = (char) (int) ((long) (data[i] ^ key[(i + 3) % 4]) ^ CLASS_NAME_MASK);
            }
            return new String(out);
        }
    }

    final class ListenerWrapper implements AttributionListener {
        private AttributionListener delegate;

        ListenerWrapper(AttributionListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onAttributionReceived(String s) {
            try {
                sendAttribution();
            } catch (Throwable e) {
                LogHelper.logThrowable(decodeListenerString((byte) 23, 25, "").intern(), decodeListenerString((byte) 80, 30, "").intern(), e, false);
            }

            if (this.delegate != null) {
                this.delegate.onAttributionReceived(s);
            }
        }
    }

    final class UpdateListenerWrapper implements AttributionUpdateListener{
        private AttributionUpdateListener delegate;

        UpdateListenerWrapper(AttributionUpdateListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onAttributionUpdated(String s) {
            try {
                sendAttribution();
            } catch (Throwable e) {
                LogHelper.logThrowable(decodeUpdateString(null, null, "", 127).intern(), decodeUpdateString(null, null, "", 127).intern(), e, false);
            }

            if (this.delegate != null) {
                this.delegate.onAttributionUpdated(s);
            }
        }
    }

    private static AttributionBridge instance;

    static boolean retryEnabled = true;
    static int retryCount = 0;

    private static final char STRING_MASK = '\u42de';

    private static final char[] LISTENER_TABLE = {};
    private static final char LISTENER_GRID_SIZE = '\u0005';

    private static char[] UPDATE_TABLE = {};
    private static boolean useByteInput = true;
    private static boolean useCharInput = true;
    private static int UPDATE_SHIFT = 279;

    public static AttributionBridge getInstance() {
        synchronized (AttributionBridge.class) {
            if (instance == null) {
                if (Prode.isDirectAccessEnabled()) {
                    instance = new DirectBridge();
                } else {
                    instance = new ReflectiveBridge();
                }
            }
        }
        return instance;
    }

    private static String getDeviceId() {
        String deviceId = null;
        try {
            deviceId = Tracker.getDeviceId();
        } catch (Throwable e) {
            LogUtils.LogError(decodeString('\0', "", "", "", 1831245314).intern(), decodeString('\u0bce', "", "", "", 343798797).intern(), e);
        }
        return deviceId;
    }

    static void sendAttribution() {
        String json = Tracker.getAttribution();

        if (json != null) {
            Map<String, String> meta = new HashMap<String, String>();
            meta.put(decodeString('\udf36', "", "", "", 0).intern(), json);
            AppContext.getInstance().sendEvent(decodeString('\u8d57', "", "", "", 0).intern(), meta, getDeviceId());
        }
    }

    final boolean canLoadListener() {
        boolean canLoad;
        try {
            getListenerClass();
            canLoad = true;
        } catch (ClassNotFoundException e) {
            canLoad = false;
        }

        return canLoad;
    }

    final boolean canLoadUpdateListener() {
        boolean canLoad;
        try {
            getUpdateListenerClass();
            canLoad = true;
        } catch (ClassNotFoundException e) {
            canLoad = false;
        }

        return canLoad;
    }

    // Stream cipher: the key and state are seeded from the given strings and advanced per character
    static String decodeString(char keyXor, String stateSeed, String keySeed, String encoded, int stateOffset) {
        char[] data = encoded != null ? encoded.toCharArray() : null;
        char[] keyChars = keySeed != null ? keySeed.toCharArray() : null;
        char[] stateChars = stateSeed != null ? stateSeed.toCharArray() : null;
        char[] key = keyChars.clone();
        char[] state = stateChars.clone();
        key[0] ^= keyXor;
        state[2] += (char) stateOffset;
        int length = data.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            Mixer.mix(key, state, i);
            out[i] = (char) (int) ((long) (data[i] ^ key[(i + 3) % 4]) ^ STRING_MASK);
        }
        return new String(out);
    }

    // Grid cipher working on character pairs; an odd trailing character is only shifted
    private static String decodeListenerString(byte shift, int length, String encoded) {
        char[] data = encoded != null ? encoded.toCharArray() : null;
        char[] table = LISTENER_TABLE;
        char gridSize = LISTENER_GRID_SIZE;
        char[] out = new char[length];
        if (length % 2 != 0) {
            length--;
            out[length] = (char) (data[length] - shift);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = data[i];
                char second = data[i + 1];
                if (first == second) {
                    out[i] = (char) (first - shift);
                    out[i + 1] = (char) (second - shift);
                    continue;
                }
                int firstRow = MathUtils.divide(first, gridSize);
                int firstColumn = MathUtils.remainder(first, gridSize);
                int secondRow = MathUtils.divide(second, gridSize);
                int secondColumn = MathUtils.remainder(second, gridSize);
                if (firstColumn == secondColumn) {
                    int nextFirstRow = MathUtils.wrapIndex(firstRow, gridSize);
                    int nextSecondRow = MathUtils.wrapIndex(secondRow, gridSize);
                    int firstCell = MathUtils.multiplyAdd(nextFirstRow, firstColumn, gridSize);
                    int secondCell = MathUtils.multiplyAdd(nextSecondRow, secondColumn, gridSize);
                    out[i] = table[firstCell];
                    out[i + 1] = table[secondCell];
                } else if (firstRow == secondRow) {
                    int nextFirstColumn = MathUtils.wrapIndex(firstColumn, gridSize);
                    int nextSecondColumn = MathUtils.wrapIndex(secondColumn, gridSize);
                    int firstCell = MathUtils.multiplyAdd(firstRow, nextFirstColumn, gridSize);
                    int secondCell = MathUtils.multiplyAdd(secondRow, nextSecondColumn, gridSize);
                    out[i] = table[firstCell];
                    out[i + 1] = table[secondCell];
                } else {
                    int firstCell = MathUtils.multiplyAdd(firstRow, secondColumn, gridSize);
                    int secondCell = MathUtils.multiplyAdd(secondRow, firstColumn, gridSize);
                    out[i] = table[firstCell];
                    out[i + 1] = table[secondCell];
                }
            }
        }
        return new String(out);
    }

    // Table lookup over the reversed input, read from bytes or from chars/codes
    private static String decodeUpdateString(String chars, int[] codes, String bytes, int offset) {
        byte[] byteData;
        try {
            byteData = bytes != null ? bytes.getBytes("") : null;
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
        char[] charData = chars != null ? chars.toCharArray() : null;
        char[] table = UPDATE_TABLE;
        int shift = UPDATE_SHIFT;
        if (!useByteInput) {
            if (useCharInput) {
                int length = charData.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char) (table[charData[length - 1 - i] - offset] - shift);
                }
                return new String(out);
            }
            int length = codes.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
            }
            return new String(out);
        }
        int length = byteData.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (table[byteData[length - 1 - i] + offset] - shift);
        }
        return new String(out);
    }

    protected abstract Class getListenerClass() throws ClassNotFoundException;

    protected abstract Class getUpdateListenerClass() throws ClassNotFoundException;
}
