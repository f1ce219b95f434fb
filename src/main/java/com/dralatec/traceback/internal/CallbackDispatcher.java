/*
 * Delivers one evaluation result to the callback registered under an id, taking that callback out
 * of the evaluator's shared callbacks map.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

final class CallbackDispatcher extends SafeRunnable {
    private JsEvaluator evaluator;
    private String callbackId;
    private String result;
    CallbackDispatcher(JsEvaluator evaluator, String callbackId, String result) {
        this.evaluator = evaluator;
        this.callbackId = callbackId;
        this.result = result;
    }
    @Override public final void safeRun() {
        // Removing rather than reading means each id is dispatched at most once; an unknown or
        // already-used id is ignored.
        JsCallback cb = evaluator.callbacks.remove(callbackId);
        if (cb != null) {
            String prefix = "tbJsEvaluatorException";
            // For example "tbJsEvaluatorExceptionboom" yields onError("boom"); a null result goes
            // to onResult.
            if (result != null && result.startsWith(prefix)) {
                String error = result.substring(prefix.length());
                cb.onError(error);
            } else {
                cb.onResult(result);
            }
        }
    }
}
