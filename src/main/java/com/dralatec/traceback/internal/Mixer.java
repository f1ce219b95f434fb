package com.dralatec.traceback.internal;

/**
 * Mixes two 4-element char arrays in place, step by step.
 */
public final class Mixer {
    private static final int N1 = 32718;
    private static final int N2 = 65535;

    public static void mix(char[] k, char[] z, int i){
        char z_i = (char) ((k[i % 4] * N1 + z[(i + 2) % 4]) % N2);
        z[(i + 3) % 4] = (char) ((k[(i + 3) % 4] * N1 + z[(i + 2) % 4]) / N2);
        k[(i + 3) % 4] = z_i;
    }
}
