/*
 * Integer helpers for a row-major grid of width base. They split an index into row and column,
 * rebuild an index, and step a coordinate back cyclically.
 */
package com.dralatec.traceback.integrations.chartboost;

public final class IndexMath {
    public static int quotient(int value, int base) {
        return value / base;
    }

    public static int remainder(int value, int base) {
        return value % base;
    }

    public static int multiplyAdd(int row, int col, int base) {
        return row * base + col;
    }

    public static int wrapDecrement(int value, int base) {
        return (value + base - 1) % base;
    }
}
