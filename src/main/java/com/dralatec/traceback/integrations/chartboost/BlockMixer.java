/*
 * Advances a four-slot key and state pair by one step: key slots round%4 and (round+3)%4 combine
 * with state slot (round+2)%4, and the results overwrite slot (round+3)%4 of both arrays.
 */
package com.dralatec.traceback.integrations.chartboost;

public final class BlockMixer {
    public static void mixBlock(char[] expandedKey, char[] state, int round) {
        int k1 = expandedKey[round % 4];
        int k2 = expandedKey[(round + 3) % 4];
        int newKey1 = (k1 * 32718 + state[(round + 2) % 4]) % 65535;
        int newKey2 = (k2 * 32718 + state[(round + 2) % 4]) / 65535;

        state[(round + 3) % 4] = (char)newKey2;
        expandedKey[(round + 3) % 4] = (char) newKey1;
    }
}
