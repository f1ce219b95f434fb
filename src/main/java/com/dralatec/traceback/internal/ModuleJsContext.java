/*
 * Holds a module's script path plus the namespace, id and loaded flag that ModuleLoadCallback
 * fills in after the script loads; each call is posted to the evaluator as a ModuleCallTask.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

public final class ModuleJsContext implements JsContext {
    String scriptPath;
    String namespace;
    String moduleId;
    boolean loaded;

    public ModuleJsContext(String scriptPath) {
        this.scriptPath = scriptPath;
    }

    @Override public final String toString() {
        return "JSContext(" + namespace + ":" + moduleId + ")";
    }

    @Override public final void callFunction(JsCallback cb, String method, Object... args) {
        final JsEvaluator evaluator = AppContext.getInstance().getEvaluator();
        // With no evaluator available the call is dropped and cb is never invoked.
        if (evaluator == null) return;
        evaluator.post(new ModuleCallTask(this, evaluator, cb, method, args));
    }
}
