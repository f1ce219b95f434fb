/*
 * Merges two MediaPlayer.OnPreparedListener instances into one. onPrepared first calls
 * firstListener when it is non-null and lets its exceptions propagate. It then calls
 * secondListener inside a try block and logs anything it throws through LogHelper.logThrowable.
 * The two log strings come from decodeString, which copies a slice of cipherTable and transforms
 * it in a fixed order: flag-driven unscrambling, left rotation, optional reversal, then a downward
 * shift.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

public final class DualPreparedListener implements MediaPlayer.OnPreparedListener {

    /**
     * Primary listener to execute, if not null
     */
    private MediaPlayer.OnPreparedListener firstListener;

    /**
     * Secondary listener; its exceptions are logged
     */
    private MediaPlayer.OnPreparedListener secondListener;

    /**
     * Constructs the DualPreparedListener
     *
     * @param secondListener listener called first, if not null
     * @param firstListener  listener called second; its exceptions are logged
     */
    DualPreparedListener(MediaPlayer.OnPreparedListener secondListener,
                         MediaPlayer.OnPreparedListener firstListener) {

        // The argument named secondListener is stored as firstListener, and the argument named
        // firstListener is stored as secondListener.
        this.firstListener = secondListener;
        this.secondListener = firstListener;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {

        if (firstListener != null) {
            firstListener.onPrepared(mp);
        }

        try {
            secondListener.onPrepared(mp);
        } catch (Exception e) {
            String tag = com.dralatec.traceback.internal.DualPreparedListener.decodeString("", false, new int[]{}).intern();
            String message = com.dralatec.traceback.internal.DualPreparedListener.decodeString("", true, new int[]{}).intern();
             /* Log the failure */
            LogHelper.logThrowable(tag, message, e, false);
        }
    }

    private static char[] cipherTable = {};

    /* Decodes an obfuscated string constant taken from cipherTable */
    private static String decodeString(String input, boolean reverse, int[] params) {
        try {
            byte[] flags = input != null ? input.getBytes("") : null;
            // params must hold at least four ints: the start index in cipherTable, the number of
            // chars to copy, the shift and the rotation.
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = cipherTable;
            char[] chars = new char[length];
            System.arraycopy(table, start, chars, 0, length);
            // Each input byte is a flag for the char at the same position. A decoded char is twice
            // the table char, plus one when its flag is 1, minus the previous decoded char. For
            // chars {3, 5} and flags {1, 0} this gives 7 - 0 = 7, then 10 - 7 = 3.
            if (flags != null) {
                char[] decoded = new char[length];
                char previous = '\0';
                for (int index = 0; index < length; ++index) {
                    if (flags[index] == 1) {
                        decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                    } else {
                        decoded[index] = (char) ((chars[index] << 1) - previous);
                    }
                    previous = decoded[index];
                }
                chars = decoded;
            }
            // Rotates left by rotation places: with "abcd" and a rotation of 1, the first char
            // moves to the end, giving "bcda".
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if (reverse) {
                char[] reversed = new char[length];
                for (int index = 0; index < length; ++index) {
                    reversed[index] = chars[length - index - 1];
                }
                chars = reversed;
            }
            if (shift > 0) {
                for (int index = 0; index < length; ++index) {
                    chars[index] -= shift;
                }
            }
            return new String(chars);
        } catch (Throwable exception) {
            throw DualPreparedListener.<RuntimeException>rethrowUnchecked(exception);

        }
    }

    /**
     * The cast to the erased type variable T performs no check, so the original Throwable is
     * thrown unchanged, whether it is checked or not. Declaring a RuntimeException return type
     * lets callers write throw in front of the call, though the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable cause) throws T {
        throw (T) cause;
    }
}
