package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * WebView ad tracker that uses LayoutWatcher for detection.
 * When an ad view is found, the tracker searches it for a child WebView
 * and attaches to it. If no WebView is found yet, the ad is reported as
 * displayed immediately and the WebView is attached once a layout pass reveals it.
 * Reports ad-closed event when the view is removed from the hierarchy.
 */
public final class WebViewTracker extends WebViewAdTracker {

    private static long STRING_KEY = 2180467849185358384L;

    private Class viewClass;
    private String viewId;
    private WeakHashMap<View, Boolean> trackedViews = new WeakHashMap<View, Boolean>();

    public WebViewTracker(String viewClassName, String scriptUrl) {
        super(scriptUrl);

        try {
            viewClass = Class.forName(viewClassName);
        } catch (ClassNotFoundException ex) {
            LogUtils.LogDebug(decode("").intern(), decode("").intern() + viewClassName + decode("").intern() + ex.getLocalizedMessage());
            return;
        }

        // Register with LayoutWatcher for live view detection, on the main thread.
        final WebViewTracker tracker = this;
        LayoutWatcher watcher = LayoutWatcher.getInstance();
        LayoutWatcher.LayoutListener listener = new LayoutWatcher.LayoutListener() {
            @Override
            public void onViewFound(View root) {
                View view = tracker.findChildByClass(root, tracker.viewClass);
                if (view == null || tracker.trackedViews.containsKey(view)) {
                    return;
                }

                tracker.trackedViews.put(view, true);
                tracker.reset();

                // Use the matched view's hashCode as the unique hash of this ad session.
                tracker.setHash(Integer.toHexString(view.hashCode()));

                // Nothing to inject — just report displayed
                if (!tracker.hasAdUrl() && !tracker.getInjectClient() && !tracker.getLoaded()) {
                    tracker.onAdDisplayed(null, view);
                    return;
                }

                WebView webView = tracker.findWebView(view);
                if (webView == null) {
                    // Attach once a later layout pass reveals the WebView
                    view.addOnLayoutChangeListener(new WebViewLayoutListener(tracker, view));
                    // Report immediately (native-only or WebView not yet rendered)
                    tracker.onAdDisplayed(null, view);
                } else {
                    // WebView already available
                    tracker.attachWebView(webView);
                    tracker.onAdDisplayed(webView, view);
                }
            }

            @Override
            public void onViewLost(View root) {
                View view = tracker.findChildByClass(root, tracker.viewClass);
                if (view == null || tracker.trackedViews.remove(view) == null) {
                    return;
                }
                tracker.onAdClosed(tracker.getWebView(), root);
            }
        };
        new Handler(Looper.getMainLooper()).post(new ViewWalkerTask(watcher, listener));
    }

    final void configure(String scriptUrl, boolean jsClientPre, boolean jsClientPost,
            List<String> hashExtractorPre, String viewId, boolean historyEnabled,
            boolean slim, List<String> hashExtractorPost) {
        super.initialize(scriptUrl, jsClientPre, jsClientPost, hashExtractorPre, hashExtractorPost,
                historyEnabled, slim, null, false);
        this.viewId = viewId;
    }

    private View findChildByClass(View view, Class cls) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (cls.isAssignableFrom(child.getClass())) {
                    return child;
                }
                child = findChildByClass(child, cls);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    WebView findWebView(View view) {
        List<WebView> webViews = ViewHookManager.findViewsIn(view, WebView.class, viewId, true, false, null);
        if (webViews != null) {
            if (webViews.size() > 0) {
                return webViews.get(0);
            }
        }
        return null;
    }

    @Override
    protected final void injectScript(WebView webView) {
        if (hasAdUrl()) {
            super.injectScript(webView);
        }
    }

    @Override
    protected final boolean isSkipped() {
        return trackedViews.isEmpty();
    }

    @Override
    protected final boolean canReport() {
        return false;
    }

    @Override
    protected final String buildJsCall(String name) {
        return wrapScriptCall(name);
    }

    // Decodes a string: the first char is the seed, the rest are XOR-encoded with it and the key.
    private static String decode(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char seed = chars[0];
        char[] result = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            result[i - 1] = (char) (int) (chars[i] ^ i * seed ^ STRING_KEY);
        }
        return new String(result);
    }

    @Override
    protected final void putAttachedToWindow(JSONObject jsonObject, WebView webView) {

    }
}
