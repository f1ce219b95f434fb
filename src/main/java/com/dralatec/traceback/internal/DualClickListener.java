/*
 * Combines two click listeners into one View.OnClickListener. onClick runs secondListener first
 * inside a try block, so any Exception it throws is logged through LogHelper.logThrowable instead
 * of reaching the caller, and then runs firstListener when it is set. The private decodeString
 * helper builds both text arguments of that log call from cipherTable and keyChar.
 */
package com.dralatec.traceback.internal;

import android.view.View;

public final class DualClickListener implements View.OnClickListener {
    /**
     * Optional; it is called last with no guard, so its exceptions propagate out of onClick.
     */
    private View.OnClickListener firstListener;
    /**
     * Called first; nothing checks it for null, because the try block around the call also catches
     * the resulting NullPointerException.
     */
    private View.OnClickListener secondListener;

    public DualClickListener(View.OnClickListener firstListener, View.OnClickListener secondListener) {
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }

    @Override
    public final void onClick(View view) {
        try {
            this.secondListener.onClick(view);
        } catch (Exception e) {
            LogHelper.logThrowable(com.dralatec.traceback.internal.DualClickListener.decodeString(24, (byte) 101, "").intern(),
                    com.dralatec.traceback.internal.DualClickListener.decodeString(28, (byte) 54, "").intern(),
                    e, false);
        }

        if(this.firstListener != null) {
            this.firstListener.onClick(view);
        }

    }

    private static char[] cipherTable = {};
    /**
     * Passed as width to every MathUtils call in decodeString; its value is 5.
     */
    private static char keyChar = '\005';

    /* Decodes an obfuscated string constant, two characters at a time, through cipherTable */
    private static String decodeString(int length, byte offset, String input) {
        char[] chars = input != null ? input.toCharArray() : null;
        char[] table = cipherTable;
        char width = keyChar;
        char[] result = new char[length];
        // With an odd length such as 5, the last character is decoded alone as chars[4] - offset
        // and length drops to 4, so the loop below only sees whole pairs at positions 0 and 2.
        if(length % 2 != 0) {
            --length;
            result[length] = (char)(chars[length] - offset);
        }

        if(length > 1) {
            for(int pos = 0; pos < length; pos += 2) {
                char first = chars[pos];
                char second = chars[pos + 1];
                // Equal characters skip the table and are each shifted down by offset.
                if(first == second) {
                    result[pos] = (char)(first - offset);
                    result[pos + 1] = (char)(second - offset);
                } else {
                    int firstRow = MathUtils.divide(first, width);
                    int firstColumn = MathUtils.remainder(first, width);
                    int secondRow = MathUtils.divide(second, width);
                    int secondColumn = MathUtils.remainder(second, width);
                    // In the same column, each row goes through MathUtils.wrapIndex and the column
                    // is kept before the table index is rebuilt with multiplyAdd.
                    if(firstColumn == secondColumn) {
                        int firstNextRow = MathUtils.wrapIndex(firstRow, width);
                        int secondNextRow = MathUtils.wrapIndex(secondRow, width);
                        int firstIndex = MathUtils.multiplyAdd(firstNextRow, firstColumn, width);
                        int secondIndex = MathUtils.multiplyAdd(secondNextRow, secondColumn, width);
                        result[pos] = table[firstIndex];
                        result[pos + 1] = table[secondIndex];
                    } else if(firstRow == secondRow) {
                        // In the same row, each column goes through wrapIndex and the row is kept.
                        int firstNextColumn = MathUtils.wrapIndex(firstColumn, width);
                        int secondNextColumn = MathUtils.wrapIndex(secondColumn, width);
                        int firstIndex = MathUtils.multiplyAdd(firstRow, firstNextColumn, width);
                        int secondIndex = MathUtils.multiplyAdd(secondRow, secondNextColumn, width);
                        result[pos] = table[firstIndex];
                        result[pos + 1] = table[secondIndex];
                    } else {
                        // Otherwise the two characters trade columns: the first keeps its row and
                        // takes the second's column, and the second does the reverse.
                        int firstIndex = MathUtils.multiplyAdd(firstRow, secondColumn, width);
                        int secondIndex = MathUtils.multiplyAdd(secondRow, firstColumn, width);
                        result[pos] = table[firstIndex];
                        result[pos + 1] = table[secondIndex];
                    }
                }
            }
        }

        return new String(result);
    }
}
