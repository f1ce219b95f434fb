/*
 * Receives the module script's load result, records the module's namespace and id, marks it
 * loaded, then runs the call that was waiting on the load.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ModuleLoadCallback implements JsCallback {
    private ModuleCallTask parent;
    ModuleLoadCallback(ModuleCallTask parent) { this.parent = parent; }
    @Override public final void onResult(String res) {
        try {
            JSONObject m = new JSONObject(res);
            parent.outer.namespace = m.optString("");
            parent.outer.moduleId = m.optString("");
            // Loaded is set only after both fields are read, so a parse failure leaves it false
            // and the next call retries the load.
            parent.outer.loaded = true;
        } catch (JSONException e) {
            parent.callback.onError("Error parsing module result: " + res);
            return;
        }
        parent.evaluator.evaluate(parent.callback, parent.outer.namespace + "." + parent.method, parent.args);
    }
    @Override public final void onError(String err) {
        // Loaded stays false here too, so a later call posts a fresh load.
        parent.callback.onError("Error loading module: " + err);
    }
}
