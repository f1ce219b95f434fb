/*
 * Reports the ad lifecycle of the Chartboost SDK to the local event bus by wrapping the app's
 * Chartboost delegate in a forwarding proxy. The proxy passes each callback on to the app's own
 * delegate and, for display, click, dismiss and reward completion, first calls the matching
 * handler here, which posts a local event built by buildAdEventData. Installing the proxy needs
 * Chartboost's internal state, which setTracebackDelegate finds by reflection; it is retried on
 * each activity start and each layout change of the first window seen. A display handler reads ad
 * details from Chartboost's internals and from the ad WebView into adData and clickData, which
 * later click, close and completion events reuse. initialize must run first, since it sets the
 * application context and registers the event listeners.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.TracebackListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Traceback listener that reports Chartboost ad events.
 */
class ChartboostIntegration implements TracebackListener {
    // Encoded string table read by decode()
    private static char[] stringTable;
    /**
     * Mixed into every character decode() produces as the product i * stringKey, so each position
     * in a string uses a different mask.
     */
    private static long stringKey;

    static {
        // Each pair of ISO-8859-1 bytes becomes one big-endian char of the table; 2021 chars is
        // exactly the end of the highest range read by decode (offset 2000, length 21).
        try {
            char[] table = new char[2021];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 2021);
            stringTable = table;
            stringKey = 3150076009534276632L;
        } catch (UnsupportedEncodingException e) {
            // A failure here makes the class fail to load, so no decode call can run against an
            // unfilled table.
            throw new ExceptionInInitializerError(e);
        }
    }

    // Encoded data read by decodeListenerString()
    private static int listenerLengthBase = 101;
    /**
     * Each of these bases is added to a matching delta argument of decodeListenerString; for
     * example, a delta of -75 gives a length of -75 + 101 = 26 characters.
     */
    private static int listenerIndexBase = 1496076792;
    private static int listenerCharBase = 1357455637;
    private static byte[] listenerData = {};

    // Encoded data read by decodeMethodName()
    private static char[] methodNameTable = {};

    /**
     * Set in initialize and needed by setTracebackDelegate to open the token preferences, so that
     * method must not reach the token lookup before initialize runs.
     */
    private Context appContext;
    /**
     * True from onAdDisplayed until onAdDismissed; dismiss events and postImpressionExtra do
     * nothing while it is false, so a second dismiss for the same ad posts nothing.
     */
    private boolean adShowing;

    // Token read from Chartboost's preferences, or from its mediation class as a fallback.
    private String cachedToken;

    /**
     * Type, hash and location of the most recently displayed ad; each onAdDisplayed overwrites
     * them, and the dismiss, click, complete and extra events reuse the hash so they match the
     * display event.
     */
    Advertising.AdType adType;
    /* package */ int adHash;
    /**
     * Rebuilt from the ad WebView on each display and set to null first, so it never carries data
     * from an earlier ad; click, close and completion events merge its entries in.
     */
    JSONObject clickData;
    /* package */ String location;
    /**
     * Interstitial details read from Chartboost's displayer object; buildAdEventData merges it
     * only into events whose type is INTERSTITIAL.
     */
    private JSONObject adData;

    /**
     * Guarantees that at most one layout listener is attached over the life of the integration,
     * even as later activities start.
     */
    private boolean layoutListenerAdded = false;

    static int retryLimit = 200;

    /**
     * Read and written only through the synchronized methods below, so callbacks on other threads
     * see a fully assigned context.
     */
    private JsContext jsContext;

    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds hashCode values of a string taken from each impression JSON already returned by
     * findNestedJson; two values with equal hash codes count as the same impression.
     */
    private Set<Integer> seenHashes = new HashSet<Integer>();


    // Working With Chartboost

    private Runnable flushRunnable = new DelayedDelegateRunnable(this);

    /**
     * A null or empty script leaves the current context in place; a non-empty one replaces it, so
     * of the two calls in initialize, the later one wins when both scripts are non-empty.
     */
    final synchronized void initJsContext(String script) {
        if (!TextUtils.isEmpty(script)) {
            jsContext = IntegrationUtils.createJsContext(script);
        }
    }

    final synchronized JsContext getJsContext() {
        return jsContext;
    }

    // Integration Details

    @Override
    public void initialize(Context context) {
        // The application context outlives any activity, so keeping it does not hold on to a
        // destroyed activity.
        appContext = context.getApplicationContext();

        // On each activity start, the proxy is installed with force set, so it is put in place
        // even when the app has set no delegate yet, and a layout listener is attached if none
        // exists.
        LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_STARTED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                setTracebackDelegate(true);

                Activity activity = (Activity) getParam(0, args);

                if (activity != null) {
                    attachLayoutListener(activity);
                }
            }
        });

        // When initialize is given an Activity, its window gets the layout listener now rather
        // than waiting for the next activity start event.
        if (context instanceof Activity) {
            attachLayoutListener((Activity)context);
        }

        // Passes the impression activity class name and related settings built by
        // buildActivityInfo to the shared activity listener setup.
        IntegrationUtils.setupActivityListener(buildActivityInfo());

        // The event name joins a shared constant with two decoded parts; the second part is the
        // same string buildActivityInfo stores, and LocalEventAdapter receives matching events
        // with this integration as owner.
        LocalEventManager.register(
                LocalEventConsts.EVENT_WEB_CHROME_CLIENT +
                        decode(35, 1, '\0').intern() +
                        decode(36, 30, '\u98fe').intern(),
                new LocalEventAdapter(this)
        );

        // The first context comes from a fixed script; the second call replaces it only when
        // getUtilsJs returns a non-empty script, with ValueListener attached to this integration.
        initJsContext(decode(233, 1172, '\0').intern());
        initJsContext(IntegrationUtils.getUtilsJs(decode(1405, 19, '\uaa58').intern(), decode(1424, 3, '\0').intern(),
                new ValueListener(this)));

        // Called directly on the calling thread, not posted, so it runs before initialize returns.
        flushRunnable.run();
    }

    /**
     * Needs API level 11 for addOnLayoutChangeListener; below that the flag stays false and each
     * call returns without doing anything.
     */
    private void attachLayoutListener(Activity activity) {
        if (!layoutListenerAdded) {
            if (Build.VERSION.SDK_INT >= 11) {
                layoutListenerAdded = true;

                // Each layout pass of the decor view retries installing the proxy, so if
                // Chartboost gets another delegate later, the next layout wraps it again.
                activity.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        try {
                            setTracebackDelegate(true);
                        } catch (Exception e) {
                            // Any exception from installing the proxy is reported rather than
                            // thrown, so a failure never escapes into the view's layout pass.
                            IntegrationUtils.sendErrorForIntegration(
                                    decodeListenerString(-75, (byte) -68, (short) 19, -1357455554, -1496076792)
                                            .intern(),
                                    decodeListenerString(-69, (byte) -50, (short) -65, -1357455568, -1496076767)
                                            .intern(),
                                    decodeListenerString(-91, (byte) -25, (short) -66, -1357455570, -1496076736)
                                            .intern(),
                                    e);
                        }
                    }
                });
            }
        }
    }

    @Override
    public String getListenerName() {
        return decode(0, 10, '\u827a').intern();
    }

    @Override
    public String getListenerVersion() {
        return decode(10, 5, '\u8dee').intern();
    }

    /**
     * Catching Error covers a NoClassDefFoundError when the Chartboost classes are not present,
     * and a fixed fallback string is returned instead.
     */
    @Override
    public String getSdkVersion() {
        try {
            return Chartboost.getSDKVersion();
        } catch (Error e) {
            return decode(15, 5, '\u163e').intern();
        }
    }

    @Override
    public String getMinAgentVersion() {
        return decode(20, 5, '\uf0c8').intern();
    }

    @Override
    public String getMinSdkVersion() {
        return decode(25, 5, '\0').intern();
    }

    @Override
    public String getMaxSdkVersion() {
        return decode(30, 5, '\ud683').intern();
    }



    /**
     * Builds three entries: the class name of Chartboost's impression activity, the decoded string
     * also used as the web chrome event suffix, and a true flag. A JSONException is logged, and
     * the partly filled object is still returned.
     */
    private static JSONObject buildActivityInfo() {
        JSONObject adRequestActivityInfo = new JSONObject();
        try {
            adRequestActivityInfo.put(
                    decode(155, 14, '\u2832').intern(),
                    CBImpressionActivity.class.getName()
            );

            adRequestActivityInfo.put(
                    decode(169, 14, '\ua515').intern(),
                    decode(36, 30, '\u98fe').intern()
            );

            adRequestActivityInfo.put(
                    decode(183, 18, '\u577c').intern(),
                    true
            );
        }
        catch (JSONException e) {
            LogUtils.LogError(
                    decode(85, 26, '\ufbc6').intern(),
                    decode(201, 29, '\udf2e').intern()
                            + e
                            + decode(230, 3, '\0').intern()
                            + e.getLocalizedMessage()
            );
        }

        return adRequestActivityInfo;
    }

    // Searches the object graph below obj for an impression JSON that has not been reported yet.
    private JSONObject findNestedJson(Object obj, int level, Set<Object> checked) {
        if (level == 7 || obj == null || checked.contains(obj) || (level > 0 && obj instanceof Activity)) {
            return null;
        }

        checked.add(obj);

        JSONObject nested = null;
        for (Field field : IntegrationUtils.getFields(obj, true)) {
            try {
                // getFields is called with true and may return non-public fields, which must be
                // made accessible before get can read them.
                field.setAccessible(true);

                if (field.getType().equals(JSONObject.class)) {
                    JSONObject wrappee = (JSONObject) field.get(obj);
                    if (wrappee != null && wrappee.has(decode(1427, 6, '\u7617').intern())) {
                        if (seenHashes.contains(wrappee.optString(decode(1433, 5, '\0').intern()).hashCode())) {
                            continue;
                        }

                        seenHashes.add(wrappee.optString(decode(1433, 5, '\0').intern()).hashCode());
                        return wrappee;
                    }
                } else {
                    // A cleared WeakReference is not followed, and the instanceof Object test
                    // passes only for non-null values.
                    if (field.get(obj) instanceof WeakReference && (((WeakReference) field.get(obj)).get() != null)) {
                        nested = findNestedJson(((WeakReference)field.get(obj)).get(), level + 1, checked);
                    } else if (field.get(obj) instanceof Object
                            && (field.get(obj).getClass().getName().startsWith(decode(1438, 15, '\0').intern()))) {
                        nested = findNestedJson(field.get(obj), level + 1, checked);
                    }
                }

                // Stops at the first match in any branch, so sibling fields after it are never
                // read.
                if (nested != null) {
                    return nested;
                }
            } catch (IllegalAccessException e) {
                // An unreadable field is logged and the loop moves on to the next field rather
                // than ending the search.
                LogUtils.LogError(
                        decode(85, 26, '\ufbc6').intern(),
                        decode(1453, 7, '\u5e2b').intern() + e.getLocalizedMessage()
                );
            }
        }

        return null;
    }

    /*
      Installs the traceback proxy as Chartboost's delegate once Chartboost's
      internal state can be found. Returns whether the proxy is installed.
     */
    public boolean setTracebackDelegate(boolean force) {
        Object obj = findChartboostInstance();
        if (obj == null) {
            obj = findChartboostDelegate();
        }
        if (obj == null) {
            obj = findPreferencesField();
        }

        if (obj == null) {
            return false;
        }

        if ((Chartboost.getDelegate() == null && force)
                || (Chartboost.getDelegate() != null
                        && !(Chartboost.getDelegate() instanceof ChartboostDelegateProxy))) {
            LogUtils.LogDebug(decode(85, 26, '\ufbc6').intern(), decode(1460, 39, '\ua6fb').intern());
            // Passing the current delegate in keeps the app's callbacks working through the proxy,
            // and the display timer event is posted only when a new proxy goes in.
            Chartboost.setDelegate(new ChartboostDelegateProxy(Chartboost.getDelegate()));

            LocalEventManager.post(
                    LocalEventConsts.EVENT_START_DISPLAY_TIMER,
                    new JSONObject()
            );
        }

        // The token is looked up on each call until one is found; once cached, it is kept even if
        // the stored preference changes later.
        if (cachedToken == null) {
            cachedToken = appContext.getSharedPreferences(decode(1499, 7, '\0').intern(), 0)
                    .getString(decode(1506, 5, '\0').intern(), null);

            // Fall back to the value kept by Chartboost's mediation class.
            if (cachedToken == null) {
                Class cbClass = findChartboostMediationClass();
                if (cbClass != null) {
                    // Used only when the preferences hold no value and a class with a static
                    // CBMediation field exists.
                    cachedToken = IntegrationUtils.getFirstString(cbClass, decode(1511, 15, '\u16b3').intern());
                    LogUtils.LogDebug(decode(85, 26, '\ufbc6').intern(),
                            decode(1526, 17, '\uabc5').intern() + cachedToken);
                }
            }
        }

        // Reports the state after the attempt: true only when the installed delegate is a proxy,
        // whoever installed it.
        return Chartboost.getDelegate() != null && Chartboost.getDelegate() instanceof ChartboostDelegateProxy;
    }

    /**
     * Returns the value of the first declared field of type Chartboost in the Chartboost class,
     * read with a null receiver, or null when no such field exists or it holds null.
     */
    private static Chartboost findChartboostInstance() {
        try {
            Field[] fields = Chartboost.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType().equals(Chartboost.class)) {
                    fields[i].setAccessible(true);
                    return (Chartboost)fields[i].get(null);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(
                    decode(85, 26, '\ufbc6').intern(),
                    decode(1543, 49, '\ua68a').intern() + e.getLocalizedMessage()
            );
        }
        return null;
    }

    /**
     * Finds a single-letter class in Chartboost's package that has a Chartboost-typed field, then
     * returns the value of its first declared Chartboost field, read statically.
     */
    private static Object findChartboostDelegate() {
        try {
            Class<?> ChartboostClass = findClassWithField(Chartboost.class, 0);

            if (ChartboostClass == null) {
                return null;
            }

            Field[] fields = ChartboostClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType().equals(Chartboost.class)) {
                    fields[i].setAccessible(true);
                    return fields[i].get(null);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(
                    decode(85, 26, '\ufbc6').intern(),
                    decode(1543, 49, '\ua68a').intern() + e.getLocalizedMessage()
            );
        }

        return null;
    }

    /**
     * Finds a single-letter class in Chartboost's package holding a SharedPreferences field, with
     * skipMods 1, and returns the value of its first field whose type is that same class.
     */
    private static Object findPreferencesField() {
        try {
            Class<?> ChartboostClass = findClassWithField(SharedPreferences.class, 1);

            if (ChartboostClass == null) {
                return null;
            }

            Field[] fields = ChartboostClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType().equals(ChartboostClass)) {
                    fields[i].setAccessible(true);
                    return fields[i].get(null);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(
                    decode(85, 26, '\ufbc6').intern(),
                    decode(1543, 49, '\ua68a').intern() + e.getLocalizedMessage()
            );
        }

        return null;
    }

    /**
     * Tries class names made of Chartboost's package name, a decoded separator and one letter from
     * a to z, and returns the first whose getFirstFieldOfType result is non-null; names that do
     * not exist are skipped, and null means none of the 26 matched.
     */
    private static Class findClassWithField(Class type, int skipMods) {
        for (char i = 'a'; i <= 'z'; i++) {
            try {
                Class cls = Class.forName(Chartboost.class.getPackage().getName() + decode(1592, 1, '\0').intern() + i);

                Field hField = IntegrationUtils.getFirstFieldOfType(cls, type, 0, skipMods);
                if (hField != null) {
                    return cls;
                }
            } catch (ClassNotFoundException e) {
                // keep looking
            }
        }

        return null;
    }

    /**
     * Same 26-name scan as findClassWithField, but it looks for a field of type CBMediation using
     * the STATIC modifier argument.
     */
    private static Class findChartboostMediationClass() {
        for (char i = 'a'; i <= 'z'; i++) {
            try {
                Class cls = Class.forName(Chartboost.class.getPackage().getName() + decode(1592, 1, '\0').intern() + i);

                Field iField = IntegrationUtils.getFirstFieldOfType(cls, Chartboost.CBMediation.class, Modifier.STATIC, 0);
                if (iField != null) {
                    return cls;
                }
            } catch (ClassNotFoundException e) {
                // keep looking
            }
        }

        return null;
    }

    /* package */ final void postImpressionExtra() {
        if (adShowing) {
            LocalEventManager.post(
                    LocalEventConsts.EVENT_IMP_EXTRA,
                    buildAdEventData(IntegrationUtils.copyJSONObject(clickData), adHash, adType, location)
            );
        }
    }

    /**
     * Returns the third field of the first renderer whose two name fields match; optString yields
     * an empty string when that field is missing, and non-object entries are skipped. A null
     * renderers array throws here, which the caller's catch handles.
     */
    private static String findAdvertiserField(JSONArray renderers, String rendererName, String fieldName) {
        for (int i = 0; i < renderers.length(); i++) {
            JSONObject renderer = renderers.optJSONObject(i);
            if (renderer != null) {
                if (renderer.optString(decode(1768, 4, '\ue911').intern()).equals(rendererName)) {
                    if (renderer.optString(decode(1772, 4, '\0').intern()).equals(fieldName)) {
                        return renderer.optString(decode(1776, 5, '\0').intern());
                    }
                }
            }
        }

        return null;
    }

    /* package */ final JSONObject buildAdEventData(JSONObject extraData, int adHash, Advertising.AdType adType, String location) {
        try {
            if (adType == Advertising.AdType.INTERSTITIAL && adData != null) {
                IntegrationUtils.copyJSONEntries(extraData, adData);
            }

            extraData.put(decode(1854, 7, '\0').intern(), cachedToken);
            extraData.put(decode(1861, 10, '\0').intern(), location);
            extraData.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType.getValue());
            extraData.put(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(adHash));
            extraData.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decode(0, 10, '\u827a').intern());
            extraData.put(LocalEventConsts.EVENT_KEY_IV, decode(10, 5, '\u8dee').intern());
            extraData.put(LocalEventConsts.EVENT_KEY_SIV, getSdkVersion());
        }
        catch (JSONException e) {
            LogUtils.LogError(decode(85, 26, '\ufbc6').intern(),
                    decode(1871, 27, '\0').intern() + e.getLocalizedMessage());
        }

        return extraData;
    }

    /* package */ void handleWebChromeEvent(JSONObject data) {
        try {
            JSONObject params = data.optJSONObject(LocalEventConsts.EVENT_KEY_WCC_PARAMS);
            // The raw parameters are removed before anything else, so the click event that is
            // posted never carries them, and they are gone even when the method returns early.
            data.remove(LocalEventConsts.EVENT_KEY_WCC_PARAMS);

            if (params == null) {
                return;
            }

            String methodName = params.optString(LocalEventConsts.EVENT_KEY_WCC_METHOD_NAME);
            if (!methodName.equals(LocalEventConsts.WCC_METHOD_ON_JS_PROMPT)) {
                return;
            }

            String message = params.optString(LocalEventConsts.EVENT_KEY_WCC_MESSAGE);
            // A prompt message that is not valid JSON throws JSONException here, which is reported
            // below instead of being posted as a click.
            String service = new JSONObject(message).optString(decode(66, 9, '\u71dc').intern());
            if (!decode(75, 7, '\u2223').intern().equals(service)) {
                return;
            }

            // Only a prompt whose service field matches the decoded value gets this far; it is
            // then posted as a click with this click source, plus any clickData.
            data.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, decode(82, 3, '\0').intern());
            if (clickData != null) {
                IntegrationUtils.copyJSONEntries(data, clickData);
            }
            LocalEventManager.post(
                    LocalEventConsts.EVENT_AD_CLICKED,
                    buildAdEventData(data, adHash, adType, location)
            );
        }
        catch (JSONException e) {
            IntegrationUtils.sendErrorForIntegration(decode(85, 26, '\ufbc6').intern(),
                    decode(111, 34, '\0').intern(), decode(145, 10, '\uf813').intern(), e);
        }
    }

    /* package */ void onAdDismissed(Advertising.AdType adType, String location) {
        if (!adShowing) {
            return; // no ad is showing
        }
        LogUtils.LogDebug(decode(85, 26, '\ufbc6').intern(), adType + decode(1844, 10, '\ua8ad').intern());
        adShowing = false;

        JSONObject extraData = new JSONObject();
        if (clickData != null) {
            IntegrationUtils.copyJSONEntries(extraData, clickData);
        }
        LocalEventManager.post(
                LocalEventConsts.EVENT_AD_CLOSED,
                buildAdEventData(extraData, adHash, adType, location)
        );
    }

    /* package */ void onAdClicked(Advertising.AdType adType, String location) {
        LogUtils.LogDebug(decode(85, 26, '\ufbc6').intern(), adType + decode(1781, 11, '\uc8a7').intern());

        JSONObject data = new JSONObject();
        try {
            data.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, decode(1792, 3, '\u325b').intern());
        } catch (JSONException e) {
            LogUtils.LogError(decode(85, 26, '\ufbc6').intern(),
                    decode(1795, 27, '\u86f9').intern() + e.getLocalizedMessage());
        }
        if (clickData != null) {
            IntegrationUtils.copyJSONEntries(data, clickData);
        }
        LocalEventManager.post(
                LocalEventConsts.EVENT_AD_CLICKED,
                buildAdEventData(data, adHash, adType, location)
        );
    }

    /* package */ void onAdDisplayed(Advertising.AdType adType, String location) {
        LogUtils.LogDebug(decode(85, 26, '\ufbc6').intern(), adType + decode(1593, 13, '\u0515').intern());

        adShowing = true;
        this.adType = adType;
        // Math.random() is below 1.0, so the hash falls in 0 through Integer.MAX_VALUE - 1 and is
        // never negative.
        adHash = (int) (Math.random() * Integer.MAX_VALUE);
        this.location = location;
        adData = null;

        // The labeled block lets each missing field or object leave the interstitial lookup with
        // break, while the display event below is still posted.
        interstitial:
        if (adType == Advertising.AdType.INTERSTITIAL) {
            Field displayerField = IntegrationUtils.getFirstFieldWithPrefix(Chartboost.class,
                    decode(1898, 24, '\0').intern());
            if (displayerField == null) {
                break interstitial;
            }

            try {
                displayerField.setAccessible(true);

                // The field is read statically when the Chartboost instance is present.
                Object owner = null;
                // When findChartboostInstance finds an instance, owner stays null and the field is
                // read statically; otherwise the object from findChartboostDelegate is the
                // receiver.
                if (findChartboostInstance() == null) {
                    owner = findChartboostDelegate();
                }

                Object displayer = displayerField.get(owner);

                if (displayer == null) {
                    break interstitial;
                }

                Field interstitialField = IntegrationUtils.getFirstFieldWithPrefix(displayer.getClass(),
                        decode(1922, 28, '\0').intern());

                if (interstitialField == null) {
                    break interstitial;
                }

                interstitialField.setAccessible(true);

                Object interstitial = interstitialField.get(displayer);
                JSONObject data = new JSONObject(interstitial.toString());

                int responseStatus = data.optInt(decode(1427, 6, '\u7617').intern());

                // The marker key must hold 200; any other value, including a missing key read as
                // 0, leaves adData as an empty object.
                if (responseStatus != 200) {
                    break interstitial;
                }

                // adData is created before its entries are added, so an exception on a later
                // getString leaves it partly filled, and that partial data still goes into events.
                adData = new JSONObject();
                adData.put(decode(1950, 17, '\0').intern(), data.getString(decode(1967, 2, '\ueb3c').intern()));

                // Chartboost advertiser attribution
                String adLink = data.getString(decode(1606, 4, '\ub05c').intern());
                if (adLink.contains(decode(1610, 3, '\0').intern())) {
                    adData.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, adLink);
                }
                adData.put(
                        LocalEventConsts.EVENT_KEY_AD_PACKAGE,
                        IntegrationUtils.extractPackageNameFromString(data.getString(decode(1606, 4, '\ub05c').intern()))
                );
                adData.put(
                        decode(1969, 12, '\u0442').intern(),
                        new JSONObject(data.getString(decode(1981, 8, '\0').intern()))
                                .getString(decode(1989, 11, '\0').intern())
                );
            } catch (Exception e) {
                // Any failure is reported and the method goes on, so the display event is still
                // posted.
                IntegrationUtils.sendErrorForIntegration(decode(85, 26, '\ufbc6').intern(),
                        decode(2000, 21, '\0').intern() + e.getLocalizedMessage(),
                        decode(145, 10, '\uf813').intern(), e);
            }
        }

        // The display event starts from an empty object, so for interstitials its contents come
        // from adData and the fixed keys only.
        LocalEventManager.post(
                LocalEventConsts.EVENT_AD_DISPLAYED,
                buildAdEventData(new JSONObject(), this.adHash, adType, location)
        );

        if (adData != null &&
                adData.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)) {

            LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA,
                    buildAdEventData(new JSONObject(), this.adHash, adType, location)
            );
        }

        // Cleared before the WebView search, so an early return below leaves no click data from an
        // earlier ad.
        clickData = null;

        WebView webView = IntegrationUtils.getAdWebViewFromActivity(
                IntegrationUtils.getCurrentActivity(),
                -1,
                null);

        if (webView == null) {
            return;
        }

        JSONObject data;

        // The search starts at the WebView with an empty visited set, so only seenHashes carries
        // over between displays.
        data = findNestedJson(webView, 0, new HashSet<Object>());
        if (data == null) {
            return;
        }

        clickData = new JSONObject();

        String url = data.optString(decode(1606, 4, '\ub05c').intern());
        if (!TextUtils.isEmpty(url)) {
            // A URL containing the decoded marker is enough on its own: it is stored as the
            // destination, the extra event is posted at once, and the renderer lookups are
            // skipped.
            if (url.contains(decode(1610, 3, '\0').intern())) {
                try {
                    clickData.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, url);
                    postImpressionExtra();
                } catch (JSONException ignored) {}
                return;
            }
        }

        // A missing nested object throws NullPointerException here; it is reported, and clickData
        // stays empty of this entry.
        try {
            clickData.put(
                    decode(1613, 11, '\uea42').intern(),
                    data.optJSONObject(decode(1624, 6, '\u3914').intern())
                            .optJSONArray(decode(1613, 11, '\uea42').intern())
            );
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decode(85, 26, '\ufbc6').intern(),
                    decode(1630, 25, '\u381e').intern(), decode(145, 10, '\uf813').intern(), e);
        }

        // Chartboost advertiser attribution
        try {
            JSONArray renderers = data.optJSONObject(decode(1655, 7, '\u079b').intern())
                    .optJSONArray(decode(1662, 8, '\0').intern());
            // A domain found in the renderers that is not the decoded sentinel value becomes the
            // advertiser id of type DOMAIN, and the extra event is posted.
            String hDomain = findAdvertiserField(renderers, decode(1670, 9, '\uf056').intern(),
                    decode(1679, 5, '\0').intern());
            if (!TextUtils.isEmpty(hDomain)) {
                if (!hDomain.equals(decode(1684, 14, '\0').intern())) {
                    try {
                        clickData.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, hDomain);
                        clickData.put(
                                LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE,
                                Advertising.AdvertiserIdType.DOMAIN.getValue()
                        );
                        clickData.put(
                                LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE,
                                decode(1670, 9, '\uf056').intern()
                        );
                    } catch (JSONException ignored) {}
                    postImpressionExtra();
                    return;
                }
            }

            String nativeClickUrl = findAdvertiserField(renderers, decode(1698, 6, '\0').intern(),
                    decode(1679, 5, '\0').intern());
            if (!TextUtils.isEmpty(nativeClickUrl)) {
                String advType = findAdvertiserField(renderers, decode(1718, 8, '\0').intern(),
                        decode(1679, 5, '\0').intern());
                String advValue;
                // The native click value is Base64-decoded with default flags only when the type
                // renderer matches a decoded value, and the bytes become a string in the
                // platform's default charset.
                if (decode(1726, 6, '\0').intern().equals(advType)) {
                    advValue = new String(Base64.decode(nativeClickUrl, 0));
                } else {
                    advValue = nativeClickUrl;
                }
                // The value goes to a script function, and JsResultCallback receives the result; a
                // null context, left when no script was set, throws here and is reported below.
                getJsContext().callFunction(
                        new JsResultCallback(this),
                        decode(1732, 11, '\u291a').intern(),
                        advValue);
            } else {
                IntegrationUtils.sendErrorForIntegration(decode(85, 26, '\ufbc6').intern(),
                        decode(1704, 14, '\u6a68').intern(), decode(145, 10, '\uf813').intern(), null);
                // With no native click URL, the missing value is reported, and the extra event is
                // still posted if the earlier step stored the array.
                if (clickData.has(decode(1613, 11, '\uea42').intern())) {
                    postImpressionExtra();
                }
            }
        }
        catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decode(85, 26, '\ufbc6').intern(),
                    decode(1743, 25, '\u6c2d').intern(), decode(145, 10, '\uf813').intern(), e);
        }
    }

    /* package */ void onAdCompleted(Advertising.AdType adType, String location, int reward) {
        LogUtils.LogDebug(decode(85, 26, '\ufbc6').intern(), adType + decode(1822, 16, '\0').intern());

        // Unlike the other handlers, the fixed keys are written first here and clickData is merged
        // afterwards; a reward of zero or less adds no reward entry.
        JSONObject data = buildAdEventData(new JSONObject(), adHash, adType, location);
        if (reward > 0) {
            try {
                data.put(decode(1838, 6, '\u4792').intern(), reward);
            } catch (JSONException ignored) {}
        }
        if (clickData != null) {
            IntegrationUtils.copyJSONEntries(data, clickData);
        }
        LocalEventManager.post(
                LocalEventConsts.EVENT_VIDEO_COMPLETED,
                data
        );
    }

    /**
     * Nothing is undone here; the registered event listeners, the layout listener and the
     * installed proxy all stay in place.
     */
    @Override
    public void shutdown() {
    }

    /**
     * Each char is table char ^ (i * stringKey) ^ key, with the long product cut to its low 16
     * bits by the char cast; at i = 0 the key is the only mask.
     */
    private static String decode(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    // Decodes the error strings reported by the layout listener.
    private static String decodeListenerString(int lengthDelta, byte mask, short add, int charDelta, int indexDelta) {
        StringBuilder builder = new StringBuilder();
        int count = lengthDelta + listenerLengthBase;
        boolean countFromData = count == -1;
        if (countFromData) {
            count = (byte) (listenerData[listenerIndexBase + indexDelta] + listenerLengthBase);
        }
        if (count > 0) {
            int index = indexDelta + count - 2 + listenerIndexBase + (countFromData ? 1 : 0);
            char c = (char) (listenerCharBase + charDelta);
            builder.append(c);
            for (int n = 1; n < count; n++) {
                c = (char) (((byte) (listenerData[index] + add) ^ mask) + c);
                index--;
                builder.append(c);
            }
        }
        return builder.toString();
    }

    // Decodes the method names that the delegate proxy looks up reflectively.
    private static String decodeMethodName(String bitMask, int[] params, boolean reverse)
            throws UnsupportedEncodingException {
        byte[] bits = bitMask != null ? bitMask.getBytes("ISO-8859-1") : null;
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotate = params[3];
        char[] chars = new char[length];
        System.arraycopy(methodNameTable, offset, chars, 0, length);
        if (bits != null) {
            char[] decoded = new char[length];
            char previous = '\0';
            for (int i = 0; i < length; i++) {
                if (bits[i] == 1) {
                    decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((chars[i] << 1) - previous);
                }
                previous = decoded[i];
            }
            chars = decoded;
        }
        if (rotate > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            System.arraycopy(copy, 0, chars, length - rotate, rotate);
            System.arraycopy(copy, rotate, chars, 0, length - rotate);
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
        if (shift > 0) {
            for (int i = 0; i < length; i++) {
                result[i] -= params[2];
            }
        }
        return new String(result);
    }

    // Wrapper for ChartboostDelegate

    final class ChartboostDelegateProxy extends ChartboostDelegate {
        private ChartboostIntegration owner;
        private ChartboostDelegate delegate;

        public ChartboostDelegateProxy(ChartboostDelegate delegate) {
            super();

            owner = ChartboostIntegration.this;

            this.delegate = delegate;
            if (this.delegate == null) {
                // A null delegate is replaced with an empty subclass, so each forwarding method
                // can call it without a null check.
                this.delegate = new ChartboostDelegate() {};
            }
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            return delegate.shouldRequestInterstitial(location);
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            return delegate.shouldDisplayInterstitial(location);
        }

        @Override
        public void didCacheInterstitial(String location) {
            delegate.didCacheInterstitial(location);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadInterstitial(location, error);
        }

        /**
         * Interstitial dismissal is what ends adShowing; the close callback below only forwards.
         */
        @Override
        public void didDismissInterstitial(String location) {
            owner.onAdDismissed(Advertising.AdType.INTERSTITIAL, location);
            delegate.didDismissInterstitial(location);
        }

        @Override
        public void didCloseInterstitial(String location) {
            delegate.didCloseInterstitial(location);
        }

        @Override
        public void didClickInterstitial(String location) {
            owner.onAdClicked(Advertising.AdType.INTERSTITIAL, location);
            delegate.didClickInterstitial(location);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            owner.onAdDisplayed(Advertising.AdType.INTERSTITIAL, location);
            delegate.didDisplayInterstitial(location);
        }

        @Override
        public boolean shouldRequestMoreApps(String location) {
            return delegate.shouldRequestMoreApps(location);
        }

        @Override
        public void didCacheMoreApps(String location) {
            delegate.didCacheMoreApps(location);
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            return delegate.shouldDisplayMoreApps(location);
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadMoreApps(location, error);
        }

        @Override
        public void didDismissMoreApps(String location) {
            owner.onAdDismissed(Advertising.AdType.APP_WALL, location);
            delegate.didDismissMoreApps(location);
        }

        @Override
        public void didCloseMoreApps(String location) {
            delegate.didCloseMoreApps(location);
        }

        @Override
        public void didClickMoreApps(String location) {
            owner.onAdClicked(Advertising.AdType.APP_WALL, location);
            delegate.didClickMoreApps(location);
        }

        @Override
        public void didDisplayMoreApps(String location) {
            owner.onAdDisplayed(Advertising.AdType.APP_WALL, location);
            delegate.didDisplayMoreApps(location);
        }

        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
            delegate.didFailToRecordClick(uri, error);
        }

        /**
         * Not an override: the method is looked up by a decoded name with getDeclaredMethod on the
         * delegate's own class, so inherited methods are not found, and any failure, including a
         * missing method, is ignored.
         */
        public void didPauseClickForConfirmation() {
            try {
                delegate.getClass()
                        .getDeclaredMethod(
                                decodeMethodName("",
                                        new int[] {}, true).intern())
                        .invoke(delegate);
            } catch (Throwable ignored) {

            }
        }

        /**
         * Same reflective forwarding as above, but for a declared method that takes an Activity
         * parameter.
         */
        public void didPauseClickForConfirmation(Activity activity) {
            try {
                delegate.getClass()
                        .getDeclaredMethod(
                                decodeMethodName("",
                                        new int[] {}, true).intern(), Activity.class)
                        .invoke(delegate, activity);
            } catch (Throwable ignored) {}
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            return delegate.shouldDisplayRewardedVideo(location);
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            delegate.didCacheRewardedVideo(location);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadRewardedVideo(location, error);
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            owner.onAdDismissed(Advertising.AdType.REWARDED_VIDEO, location);
            delegate.didDismissRewardedVideo(location);
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            delegate.didCloseRewardedVideo(location);
        }

        @Override
        public void didClickRewardedVideo(String location) {
            owner.onAdClicked(Advertising.AdType.REWARDED_VIDEO, location);
            delegate.didClickRewardedVideo(location);
        }

        /**
         * The reward amount reaches onAdCompleted before the app's delegate sees it, and only
         * amounts above zero are added to the event.
         */
        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            owner.onAdCompleted(Advertising.AdType.REWARDED_VIDEO, location, reward);
            delegate.didCompleteRewardedVideo(location, reward);
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            owner.onAdDisplayed(Advertising.AdType.REWARDED_VIDEO, location);
            delegate.didDisplayRewardedVideo(location);
        }

        @Override
        public void willDisplayVideo(String location) {
            delegate.willDisplayVideo(location);
        }

        @Override
        public void didCacheInPlay(String location) {
            delegate.didCacheInPlay(location);
        }

        @Override
        public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadInPlay(location, error);
        }

        /**
         * Initialization is only forwarded; installing the proxy is driven by activity start and
         * layout events, not by this callback.
         */
        @Override
        public void didInitialize() {
            delegate.didInitialize();
        }
    }
}
