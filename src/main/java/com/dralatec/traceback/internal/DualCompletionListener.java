package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

public final class DualCompletionListener implements MediaPlayer.OnCompletionListener {

    /**
     * Listener called last, if not null
     */
    private MediaPlayer.OnCompletionListener firstListener;

    /**
     * Listener called first; its exceptions are logged
     */
    private MediaPlayer.OnCompletionListener secondListener;

    /**
     * Constructs the DualCompletionListener
     *
     * @param secondListener listener called last, if not null
     * @param firstListener  listener called first; its exceptions are logged
     */
    DualCompletionListener(MediaPlayer.OnCompletionListener secondListener,
                           MediaPlayer.OnCompletionListener firstListener) {

        this.firstListener = secondListener;
        this.secondListener = firstListener;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {

        try {
            secondListener.onCompletion(mp);
        } catch (Exception e) {
            String tag = com.dralatec.traceback.internal.DualCompletionListener.decodeString("").intern();
            String message = com.dralatec.traceback.internal.DualCompletionListener.decodeString("").intern();
             /* Log the failure */
            LogHelper.logThrowable(tag, message, e, false);
        }

        if (firstListener != null) {
            firstListener.onCompletion(mp);
        }
    }

    private static long key = 2175732515076405852L;

    /* Decodes an obfuscated string constant; the first four characters are the seed */
    private static String decodeString(String input) {
        char[] chars = input != null ? input.toCharArray() : null;
        char[] decoded = StringCipher.decrypt(key, chars);
        for(int index = 4; index < decoded.length; ++index) {
            int position = index - 4;
            decoded[index] = (char)(int)(decoded[index] ^ decoded[index % 4] ^ (long)position * key);
        }

        return new String(decoded, 4, decoded.length - 4);
    }
}
