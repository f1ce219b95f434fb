/*
 * Waits for a WebView to appear inside a tracked view: each layout change asks
 * WebViewTracker.findWebView for one, and the first success unregisters this listener and hands
 * the WebView to attachWebView. WebViewTracker registers it when the ad view has no WebView yet.
 */
package com.dralatec.traceback.internal;

import android.view.View;
import android.webkit.WebView;

final class WebViewLayoutListener implements View.OnLayoutChangeListener {
    /**
     * Characters that decode copies a slice from, by offset and length.
     */
    private static char[] charTable = {};

    private WebViewTracker owner;
    private View view;

    WebViewLayoutListener(WebViewTracker owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        int i = 1;

        try {
            WebView webView = this.owner.findWebView(this.view);

            // Layout passes that happen before the WebView exists leave the listener registered
            // for the next pass.
            if (webView == null) {
                i = 0;
            }

            if (i != 0) {
                // Removing the listener first keeps later layout passes from attaching the same
                // view again.
                this.view.removeOnLayoutChangeListener(this);
                this.owner.attachWebView(webView);
            }

        } catch (Throwable t2) {
            // Failures in lookup or attach are logged and swallowed so they never escape the
            // layout pass.
            LogHelper.logThrowable(decode(new int[]{}, "", true).intern(), decode(new int[]{}, null, true).intern(), t2, false);
        }

    }

    // Decodes a slice of the char table: bit-flag unfolding, rotation, optional reversal and shift.
    private static String decode(int[] params, String flags, boolean reverse) {
        try {
            byte[] flagBytes = flags != null ? flags.getBytes("ISO-8859-1") : null;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(charTable, offset, chars, 0, length);
            if (flagBytes != null) {
                char[] unfolded = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    if (flagBytes[i] == 1) {
                        // Each unfolded char is twice the stored char, plus one where its flag
                        // byte is 1, minus the previous output: stored 3 and 4 with flags 1 and 0
                        // give 7, then 1.
                        unfolded[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        unfolded[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = unfolded[i];
                }
                chars = unfolded;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                // Left rotation: with length 5 and rotation 2, "abcde" becomes "cdeab".
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            char[] result;
            if (reverse) {
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = chars[length - i - 1];
                }
            } else {
                result = chars;
            }
            // The shift is subtracted from every char after any reversal.
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    result[i] -= shift;
                }
            }
            return new String(result);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The unchecked cast lets checked throwables leave decode without a throws clause; the
     * RuntimeException return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
