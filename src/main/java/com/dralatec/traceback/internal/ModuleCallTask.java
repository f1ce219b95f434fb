/*
 * Runs one pending module function call, first loading the module's script when the context is not
 * yet marked loaded.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

final class ModuleCallTask extends SafeRunnable {
    final ModuleJsContext outer;
    final JsEvaluator evaluator;
    final JsCallback callback;
    final String method;
    final Object[] args;
    ModuleCallTask(ModuleJsContext outer, JsEvaluator evaluator, JsCallback callback, String method, Object[] args) {
        this.outer = outer;
        this.evaluator = evaluator;
        this.callback = callback;
        this.method = method;
        this.args = args;
    }
    @Override public final void safeRun() {
        if (!outer.loaded) {
            // Each call made before loading finishes posts its own load task; ModuleLoadCallback
            // then completes this call once the load result arrives.
            evaluator.post(new ScriptLoadTask(evaluator, outer.scriptPath, new ModuleLoadCallback(this)));
        } else {
            // With namespace "mod" and method "run", this evaluates "mod.run" with the given args.
            evaluator.evaluate(callback, outer.namespace + "." + method, args);
        }
    }
}
