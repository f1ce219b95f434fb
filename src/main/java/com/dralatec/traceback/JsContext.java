package com.dralatec.traceback;

/**
 * A loaded script whose functions can be called.
 */
public interface JsContext {

    void callFunction(JsCallback cb, String method, Object... args);
}
