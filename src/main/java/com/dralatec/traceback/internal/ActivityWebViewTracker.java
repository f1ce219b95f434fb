/*
 * Tracks the WebViews inside activities of one configured class and reports when their content is
 * displayed and closed. restoreState, saveState, trackActivity, startTracking and stopTracking
 * first check the activity's class through isTrackedClass. trackActivity searches the view tree
 * for WebViews and attaches each one it finds. It then reports the first of them through
 * onAdDisplayed, or registers a layout listener that attaches WebViews appearing later. The
 * restored, pending, attached, reported and active flags are shared by these calls, and restored
 * also survives recreation through a Bundle; together they decide whether a display counts as new
 * or is posted without sending an event.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebViewAdTracker whose container is an Activity; it adds the activity-level flags and class
 * matching on top of the base tracker.
 */
public final class ActivityWebViewTracker extends WebViewAdTracker {

    /**
     * If the class name cannot be resolved, the error is logged and targetClass stays null, so
     * isTrackedClass returns false for every activity and nothing is tracked.
     */
    ActivityWebViewTracker(String aClassName, String aJsBridgeName) {
        super(aJsBridgeName);

        try {
            this.targetClass = Class.forName(aClassName);
        } catch (ClassNotFoundException e) {
            LogUtils.LogError(decodeString(30, 0, '\0').intern(), decodeString(29, 30, '\0').intern() + aClassName +
                    decodeString(2, 59, '\0').intern() + e.getLocalizedMessage());
        }
    }

    /**
     * The shared options go to the base initialize, and the view-search options are kept here:
     * targetTag, depth and recursive feed findViews and pickWebView, and ignoreNested switches
     * isTrackedClass from subclass matching to exact matching.
     */
    final void configure(String aJsBridgeName, boolean pingBridge, boolean pickLast,
                   List<String> allowedPings, String id, int depth,
                   boolean recursive, List<String> readyCalls,
                   boolean ignoreNested,boolean useJsObserver,
                   boolean replayEvents, boolean pingInterceptSupport) {

        super.initialize(aJsBridgeName, pingBridge, pickLast, allowedPings,
                readyCalls, useJsObserver, replayEvents, null, pingInterceptSupport);
        this.targetTag = id;
        this.depth = depth;
        this.recursive = recursive;
        this.ignoreNested = ignoreNested;
    }

    /**
     * With a saved Bundle, restored is read back and, if it is true, the activity counts as
     * already attached; active is set so that trackActivity gets past its restored check once.
     * Without a Bundle, restored is cleared, so the next display counts as new.
     */
    final void restoreState(Activity anActivity, Bundle aState) {
        // sanity check
        if (anActivity == null || !isTrackedClass(anActivity.getClass().getName())) {
            return;
        }

        // reset our flags
        pending = false;
        attached = false;
        if (aState != null) {
            restored = aState.getBoolean(restoreKey);
            if (restored) {
                attached = true;
            }
            active = true;
        } else {
            restored = false;
        }
    }

    /**
     * Stores restored under restoreKey so restoreState can read it after recreation. reported is
     * set even when aState is null, which blocks startTracking from reporting a close until
     * trackActivity clears it.
     */
    final void saveState(Activity anActivity, Bundle aState) {
        if (anActivity != null && isTrackedClass(anActivity.getClass().getName())) {
            // put the callback state flag
            if (aState != null) {
                aState.putBoolean(restoreKey, restored);
            }
            reported = true;
        }
    }

    final void trackActivity(Activity anActivity) {
        // sanity check
        if (anActivity == null) {
            return;
        }

        // check if we need to track at all
        if (!isTrackedClass(anActivity.getClass().getName())) {
            return;
        }

        // The class-name event is sent before any flag checks, so it goes out even when tracking
        // stops further down.
        sendEvent(decodeString(11, 61, '\u07d9').intern(),
                anActivity.getClass().getName());

        // reset the display tracking
        reported = false;
        attached = true;

        // check if the display should be restored
        if (restored) {
            if (!active) {
                active = false;
                return;
            }
        }

        // do not track finishing
        if (anActivity.isFinishing()) {
            active = false;
            return;
        }

        // reset the ad tracking
        reset();

        // remember the activity hash
        setHash(Integer.toHexString(anActivity.hashCode()));

        // in case we don't need any js
        if (!hasAdUrl() && !getInjectClient() && !getLoaded()) {
            onAdDisplayed(null, anActivity);
            return;
        }

        // try to find web views
        List<WebView> foundWebViews = ViewHookManager.findViews(anActivity, WebView.class, depth, targetTag, false, false, null);

        // if none were found or js observing is on, listen for layout changes
        if (foundWebViews == null || foundWebViews.size() == 0 || getUseJsObserver()) {
            View decorView = anActivity.findViewById(android.R.id.content);
            if (decorView != null) {
                decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        try {
                            // look for views
                            List<WebView> foundWebViews = ViewHookManager.findViews(anActivity, WebView.class, depth, targetTag, false, false, null);

                            // only continue when web views were found
                            if (foundWebViews != null && foundWebViews.size() > 0) {
                                // get the decor view
                                View decorView = anActivity.findViewById(android.R.id.content);

                                // check if we should stop listening for new views
                                if (decorView != null && !getUseJsObserver()) {
                                    // Without the JS observer, the listener removes itself after
                                    // the first layout pass that finds a WebView, so attachment
                                    // happens only once.
                                    decorView.removeOnLayoutChangeListener(this);
                                }

                                // pick and attach the views
                                WebView pickedWebView = pickWebView(foundWebViews, recursive);

                                // post that we attached the web view, no need for extra data
                                postWebViewAttached(new JSONObject(), pickedWebView, anActivity);
                            }
                        } catch (Throwable e) {
                            LogHelper.logThrowable(decodeListenerString(30, 0, '\u3094').intern(),
                                    decodeListenerString(23, 30, '\u2e92').intern(), e, false);
                        }
                    }
                });
            }

            // if couldn't find one, you can post ad displayed with no view
            if (foundWebViews == null || foundWebViews.size() == 0) {
                onAdDisplayed(null, anActivity);
                return;
            }
        }

        // pick one of the views
        WebView pickedWebView = pickWebView(foundWebViews, recursive);

        // notify that ad was displayed
        onAdDisplayed(pickedWebView, anActivity);
        active = false;
    }

    /**
     * Attaches every WebView in the list, not only the chosen one, and returns the first in list
     * order; a null list gives null.
     */
    final WebView pickWebView(List<WebView> foundWebViews, boolean recursive) {
        // return null if it's null
        if (foundWebViews == null) {
            return null;
        }

        // attach all the web views and keep the first web view
        WebView pickedWebView = null;
        for (WebView webView : foundWebViews) {
            if (pickedWebView == null) {
                pickedWebView = webView;
            }
            attachWebView(webView);
        }

        // let the user know about recursive hashes
        if (recursive) {
            setHash(Integer.toHexString(pickedWebView.hashCode()));
        }

        // return the first web view that will be used
        return pickedWebView;
    }

    @Override
    protected final void injectScript(WebView aWebView) {
        // Script injection only goes through to the base when there is an ad URL.
        if (hasAdUrl()) {
            super.injectScript(aWebView);
        }
    }

    protected final void logActivityStop(Activity anActivity) {
        if (anActivity != null && isTrackedClass(anActivity.getClass().getName())) {
            // Uses a different event key from the one in trackActivity, with the same class-name
            // parameter.
            sendEvent(decodeString(10, 72, '\u525b').intern(), anActivity.getClass().getName());
        }
    }

    protected final void decodeJsonParams(String className){
        // The match result is discarded; only the lookup and its error logging take effect.
        isTrackedClass(className);
    }

    /**
     * Reports a close for a tracked activity that is finishing, is attached and has not passed
     * through saveState since trackActivity. Setting pending makes isSkipped return true.
     */
    protected final void startTracking(Activity anActivity) {
        if(anActivity == null){
            return;
        }
        if (isTrackedClass(anActivity.getClass().getName()) &&
                attached && !reported && anActivity.isFinishing()) {
            WebView foundWebView = getWebView();
            restored = false;
            pending = true;
            super.onAdClosed(foundWebView, anActivity);
        }
    }

    /**
     * Works like startTracking, but it requires restored to be true instead of reported being
     * false. It calls the base onAdClosed directly and sets the same flags itself.
     */
    protected final void stopTracking(Activity anActivity) {
        if (anActivity == null || !isTrackedClass(anActivity.getClass().getName()) ||
                !attached || !restored || !anActivity.isFinishing()) {
            return;
        }

        WebView foundWebView = getWebView();
        restored = false;
        pending = true;
        super.onAdClosed(foundWebView, anActivity);
    }

    /**
     * If the single class-name field cannot be put, the error is logged and the event is still
     * sent with whatever params holds.
     */
    private static void sendEvent(String eventKey, String className) {
        JSONObject params = new JSONObject();
        try {
            params.put(decodeString(7, 82, '\u17d0').intern(), className);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(30, 0, '\0').intern(),
                    decodeString(36, 97, '\uc34f').intern() + e.getLocalizedMessage());
        }

        AppContext.getInstance().sendEvent(eventKey, params);
    }

    /**
     * Resolves the name with Class.forName and compares the result with targetClass. When
     * ignoreNested is set, only the exact class matches; otherwise any subclass matches too, so
     * for target class A an activity of subclass B matches only when ignoreNested is false. An
     * unknown name or a null targetClass gives false.
     */
    private boolean isTrackedClass(String className) {
        Class aClass;
        boolean retValue = false;
        try {
            aClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.LogError(decodeString(30, 0, '\0').intern(),
                    decodeString(37, 133, '\0').intern() + className +
                            decodeString(2, 59, '\0').intern() + className
            );
            return false;
        }

        if(targetClass != null) {
            if(ignoreNested){
                retValue = targetClass.equals(aClass);
            } else {
                retValue = targetClass.isAssignableFrom(aClass);
            }
        }

        return retValue;
    }

    /**
     * The first display sets restored and clears pending before the base reports it. Any display
     * while restored is true is posted with the do-not-send-event flag instead.
     */
    @Override
    protected final void onAdDisplayed(WebView aWebView, Object aContainer) {
        // check if it was restored
        if(restored) {
            // notify the restored ad without sending an event
            JSONObject params = new JSONObject();
            try {
                params.put(LocalEventConsts.EVENT_KEY_DO_NOT_SEND_EVENT, true);
            } catch (JSONException e) {
                LogUtils.LogError(decodeString(30, 0, '\0').intern(),
                        decodeString(32, 170, '\u04ad').intern() + e.getLocalizedMessage());
            }

            super.postAdDisplayed(params, aWebView, aContainer);
        } else {
            // do the super stuff
            restored = true;
            pending = false;
            super.onAdDisplayed(aWebView, aContainer);
        }
    }

    /**
     * Clearing restored makes the next display count as new, and pending keeps isSkipped true
     * until that display clears it.
     */
    @Override
    protected final void onAdClosed(WebView aWebView, Object aContainer) {
        // do the super stuff
        restored = false;
        pending = true;
        super.onAdClosed(aWebView, aContainer);
    }

    @Override
    protected final boolean isSkipped() {
        return pending;
    }

    @Override
    protected final boolean canReport() {
        return false;
    }

    @Override
    protected final String buildJsCall(String aWebViewHash) {
        return formatJsCall(aWebViewHash);
    }

    @Override
    protected final void putAttachedToWindow(JSONObject params, WebView aWebView) {
        // intentionally left empty
    }

    /**
     * Builds a string from length chars of encodedChars starting at offset. Each char is XORed
     * with index times xorSeed and with key, and the cast truncates the long result to a char.
     */
    private static String decodeString(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * xorSeed ^ key);
        }
        return new String(chars);
    }

    // decodes the strings used by the layout listener
    private static String decodeListenerString(int length, int offset, char key) {
        // Uses the same scheme as decodeString, over listenerChars and listenerXorSeed.
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (listenerChars[offset + index] ^ index * listenerXorSeed ^ key);
        }
        return new String(chars);
    }

    /**
     * restored is set once a display has been reported and is carried across recreation; pending
     * is set once a close has been reported and is what isSkipped returns.
     */
    private boolean restored = false, pending = false;
    /**
     * attached is set by trackActivity or by a restored Bundle; reported is set by saveState and
     * cleared by trackActivity.
     */
    private boolean attached = false, reported = false;
    /**
     * active lets a restored activity through trackActivity and is cleared at the end of a pass.
     */
    private boolean active = false, ignoreNested;
    private Class targetClass;
    String targetTag;
    int depth;
    boolean recursive;

    private static char[] encodedChars = new char[]{};
    private static long xorSeed = -8975144312950681926L;

    /**
     * This is the Bundle key for restored. Its static initializer calls decodeString, so it must
     * stay below encodedChars and xorSeed, which have to be initialized first.
     */
    private static final String restoreKey = decodeString(28,202, '\0').intern();

    private static char[] listenerChars = new char[]{};
    private static long listenerXorSeed = 2476223349114259310L;
}
