package com.dralatec.traceback.internal;

/**
 * Deciphers a two-element block in place with TEA-style rounds on 16-bit values,
 * using the four given key parts.
 */
public final class TeaCipher {

    public static void decipherBlock(char[] block, char k0, char k1, char k2, char k3){

        char a1 = 0xE370;
        int n = 16;

        while(n > 0){
            block[1] -= block[0] + a1 ^ (block[0] << 4) + k2 ^ (block[0] >>> 5) + k3;
            block[0] -= block[1] + a1 ^ (block[1] << 4) + k0 ^ (block[1] >>> 5) + k1;
            a1 -= 40503;
            n -= 1;
        }
    }
}
