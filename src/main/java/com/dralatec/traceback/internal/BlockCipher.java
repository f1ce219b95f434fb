/*
 * Encrypts or decrypts one 64-bit block, held as four 16-bit chars, with a 16-round Feistel
 * network. It uses an 18-entry round-key array and four S-box rows from SboxTables.instance, and
 * writes the result back into ps as well as returning it.
 */
package com.dralatec.traceback.internal;

public final class BlockCipher {

    public static int[] processBlock(final char[] ps, final int[] ks, boolean decrypt) {
        int i;
        int[] ret;
        int alen1;
        int a = ((ps[0] << 16) + ps[1]), b = ((ps[2] << 16) + ps[3]);
        // For encryption the key array is reversed in place and reversed back after the rounds, so
        // ks is changed while the call runs.
        if (!decrypt) reverseArray(ks);
        for (i = 0; i < 16; i++) {
            alen1 = a ^ ks[i];
            a = b ^ substitute(alen1);
            b = alen1;
        }
        // The last two keys whiten the halves, which are then written out swapped.
        a ^= ks[16];
        b ^= ks[17];
        ret = new int[]{b, a};
        ps[0] = (char) (b >>> 16);
        ps[1] = ((char) (b));
        ps[2] = ((char) (a >>> 16));
        ps[3] = ((char) (a));
        if (!decrypt) reverseArray(ks);
        return ret;
    }

    private static void reverseArray(int[] ks) {
        int temp;
        int j;
        for (j = 0; j < ks.length / 2; j++) {
            temp = ks[j];
            ks[j] = ks[ks.length - j - 1];
            ks[ks.length - j - 1] = temp;
        }
    }

    private static int substitute(int i) {
        SboxTables sboxTables = SboxTables.instance;
        // Each byte of i indexes a 256-entry S-box row, combined as (s0+s1)^s2+s3 with int
        // wraparound.
        return ((sboxTables.sbox[0][i >>> 24] + sboxTables.sbox[1][(i >>> 16) & 0xff])
                ^ sboxTables.sbox[2][(i >>> 8) & 0xff]) + sboxTables.sbox[3][i & 0xff];
    }
}
