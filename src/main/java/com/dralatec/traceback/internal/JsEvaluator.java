package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.UUID;

/**
 * This class acts as a javascript evaluation engine. It allows Java developers
 * to write javascript code and evaluate the result as a java string. It works by wrapping the
 * javascript snippet with some javacode and making a call to evaluate it inside a WebView component
 * which then provides the result back to the calling java code.
 */
public final class JsEvaluator {

    /** A pointer to the {@link android.webkit.WebView} which is used for evaluation. */
    WebView webView;

    /** Stores all the callbacks keyed by UID. */
    HashMap<String, JsCallback> callbacks = new HashMap<>();

    /** A handler which is used to run all operations on the UI thread. */
    private Handler handler;

    /**
     * Constructor
     */
    public JsEvaluator(Context context) {
        synchronized(this) {

            // Create handler
            handler = new Handler(Looper.getMainLooper());

            // Run Android operations on the main thread
            handler.post(new SafeRunnable() {

                @Override
                public void safeRun() {

                    // Create the web view on the main thread.
                    webView = createWebView(context);
                }
            });
        }
    }

    /** Describes why the web view could not be created, if it failed. */
    String errorMessage;

    /**
     * Creates a new web view which is not attached to a parent.
     * @param context Context.
     * @return WebView or null.
     */
    private WebView createWebView(Context context) {
        WebView view;

        try {
            view = new WebView(context);
        }
        catch (Exception e) {
            // Keep the failure so that later evaluations can report it.
            errorMessage = e.getClass().getName() + ": " + e.getLocalizedMessage();
            return null;
        }

        // Don't render this web view anywhere...
        view.setWillNotDraw(true);

        // Configure the WebView
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");

        // Bind a Chrome Client that logs the messages javascript writes to the console.
        view.setWebChromeClient(new WebChromeClient() {

            /**
             * @see {@link WebChromeClient#onConsoleMessage(android.webkit.ConsoleMessage)}
             * Here, debug messages are logged.
             */
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                logConsoleMessage(consoleMessage.messageLevel() + "/", consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            /**
             * @see  {@link WebChromeClient#onConsoleMessage(String, int, String)}
             * Same as above for the legacy console callback.
             */
            @SuppressWarnings("deprecation")
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                logConsoleMessage("", message, lineNumber, sourceID);
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            /**
             * Logs received web console messages.
             */
            private void logConsoleMessage(String messageLevel, String sourceId, int lineNumber, String message) {
                LogUtils.LogDebug(TAG, messageLevel + message + ":" + lineNumber + " " + sourceId);
            }
        });

        // Bind this JsEvaluator to the WebView so that javascript code can route calls to it.
        view.addJavascriptInterface(this, "tbJsEvaluator");

        // Navigate to a blank page.
        view.loadUrl("about:blank");

        return view;
    }

    /**
     * Runs code on the main thread.
     * @param runnable Code to execute.
     */
    final void runOnMainThread(Runnable runnable) {
        Handler handler = getHandler();
        if (handler != null) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                runnable.run();
            }
            else {
                handler.post(runnable);
            }
        }
    }

    /**
     * Evaluates some javascript code. Can also register a callback for when the javascript code has processed.
     * @param code Code to evaluate. It is formatted together with the variable arguments,
     *             which are converted by JsArgs.
     * @param callback Callback to run when the javascript code completes evaluation.
     * @param args Variable set of arguments.
     */
    final void evaluate(final JsCallback callback, final String code, final Object... args) {

        final String script = JsArgs.format(code, args);
        runOnMainThread(new SafeRunnable() {

            @Override
            public void safeRun() {
                if (!TextUtils.isEmpty(script)) {
                    String uid = UUID.randomUUID().toString();
                    callbacks.put(uid, callback);

                    if (webView != null) {
                        String wrappedScript = String.format("try{%s.returnResultToJava(\"%s\",JSON.stringify(eval('try{%s}catch(e){\"%s\"+e}')))}catch(e){%s.returnResultToJava(\"%s\",\"%s\"+e);};",
                                JsInterface,
                                uid,
                                script.replace("\\", "\\\\").replace("'", "\\'").replace("</", "<\\/").replace("%", "%25"),
                                JavascriptReturnedException,
                                JsInterface,
                                uid,
                                JavascriptReturnedException);
                        webView.loadUrl("javascript:" + wrappedScript);
                    }
                    else {
                        callback.onError("mWebView is null. Caused by " + errorMessage);
                    }
                }
            }
        });
    }

    /**
     * Reads the handler under the instance lock.
     * @return Handler.
     */
    private synchronized Handler getHandler() {
        return handler;
    }

    /**
     * Call this function to free-up all the resources associated with this JsEvaluator instance.
     */
    public final void destroy() {
        if (webView != null) {
            webView.removeJavascriptInterface(JsInterface);
            webView.loadUrl("about:blank");
            webView.stopLoading();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.freeMemory();
            }

            webView.clearHistory();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * @see {@link JsEvaluator#evaluate(JsCallback, String, Object...)}
     * Routes the javascript result to the respective callback on the main thread.
     * @param uid UID of the callback which was registered by {@link JsEvaluator#evaluate(JsCallback, String, Object...)}.
     * @param result Javascript evaluation result.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public final void returnResultToJava(String uid, String result) {
        runOnMainThread(new CallbackDispatcher(this, uid, result));
    }

    /**
     * Name under which this object is exposed to the webpage's javascript.
     */
    private static final String JsInterface = "tbJsEvaluator";

    /**
     * Prefix the javascript code puts on its error messages so that a JS exception can be detected.
     */
    private static final String JavascriptReturnedException = "tbJsEvaluatorException";

    /**
     * JS evaluator logging tag.
     */
    private static final String TAG = "ACME JsEvaluator";

    /**
     * Converts variadic arguments into JavaScript literals and formats them together with the code.
     */
    static final class JsArgs {

        /**
         * Format a string that includes JavaScript function arguments.
         * @param format JS code.
         * @param arguments Arguments.
         * @return Formatted string.
         */
        public static String format(String format, Object... arguments) {
            StringBuilder sb = new StringBuilder();
            for (Object argument : arguments) {

                if (sb.length() > 0) {
                    sb.append(", ");
                }

                if (argument != null) {
                    sb.append(toJsLiteral(argument));
                }
            }

            return String.format("", format, sb);
        }

        /**
         * Converts an object to its JavaScript suitable string representation.
         * Objects that are neither strings nor numbers give an empty string.
         * @param object Object.
         * @return String.
         */
        private static String toJsLiteral(Object object) {
            String jsString = "";

            if (object instanceof String) {
                jsString = String.format("", ((String)object)
                        .replace("\\", "\\\\") // Replaces all escape characters \ as \\.
                        .replace("\"", "\\\"") // Replaces all dual quotes " as \".
                        .replace("\n", ""));   // Removes all new line characters.
            }
            else {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    Double.parseDouble(object.toString());
                    jsString = object.toString();
                }
                catch (NumberFormatException ignored) {}
            }

            return jsString;
        }
    }
}
