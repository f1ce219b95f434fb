package com.dralatec.traceback;

/**
 * Told when the views on screen may have changed.
 */
public interface FrameListener {

    void onFrameChanged();
}
