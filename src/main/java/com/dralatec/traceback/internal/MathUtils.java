/*
 * Small integer helpers with no state.
 */
package com.dralatec.traceback.internal;

public final class MathUtils {
    public static int divide(int a, int b) {
        return a / b;
    }

    public static int remainder(int a, int b) {
        return a % b;
    }

    public static int multiplyAdd(int a, int b, int c) {
        return a * c + b;
    }

    public static int wrapIndex(int i, int size) {
        // Steps back one cyclically for non-negative i: i=0, size=4 gives 3.
        return (i + size - 1) % size;
    }
}
