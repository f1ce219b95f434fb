/*
 * Receives ad lifecycle events as JSON objects, adds derived fields to them, and passes them to
 * the application context's event store. registerEvents routes each local event constant to one
 * on* handler. A handler adds fields such as time displayed, advertiser ID, ad package, click
 * count and impression count, then calls sendEvent, which strips internal flags, runs registered
 * processors and moves integration and IV data into a separate object before storing. The per-hash
 * collections and the display timer are shared by all handlers, so results depend on a displayed
 * event arriving before the clicks, video and close events for the same hash. A click on a package
 * that is not installed is saved in the key-value store with an expiry, and reportPackages later
 * matches saved entries against installed applications.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.Advertising.AdType;
import com.dralatec.traceback.Advertising.AdvertiserIdType;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import static com.dralatec.traceback.LocalEventConsts.*;

/**
 * Only addEventProcessor and runProcessors are synchronized; every other handler reads and writes
 * the plain HashMap and HashSet fields below without locking.
 */
public final class AdEventTracker {

    /** Key mixed into every character of an obfuscated string. */
    private static long stringKey = 2083567880115118058L;
    /** Character table holding all obfuscated strings of this class. */
    private static char[] stringTable;

    static {
        try {
            // 913 is the largest offset plus length that decode reads (offset 894 with length 19),
            // so every decode call stays inside this table.
            char[] chars = new char[913];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 913);
            stringTable = chars;
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every Java platform must support. sneakyThrow rethrows the
            // checked exception unchanged, and the outer throw only tells the compiler that
            // control does not continue.
            throw sneakyThrow(e);
        }
    }

    /**
     * Optional; while it is null, the displayed and closed callbacks are skipped. It is set
     * through setAdListener.
     */
    private AdListener adListener;

    /**
     * Seven days, or 604,800,000 ms. storeEvent adds it to the current time to get a saved entry's
     * expiry, and reportPackages subtracts it again to recover the time the entry was saved.
     */
    private static final long staleAfterMillis = TimeUnit.DAYS.toMillis(7);
    /**
     * Minimum gap between two reportPackages runs; calls made within 10,000 ms of the last run do
     * nothing.
     */
    private static final long timeoutMillis    = TimeUnit.SECONDS.toMillis(10);
    /** Unix timestamp for when the current ad display started; time displayed is measured from it. */
    private long sessionStartMillis = System.currentTimeMillis();
    /** Unix timestamp for when the most recent ad impression was closed. */
    private long lastClosedMillis = 0;
    /**
     * Starts at 0, so the first reportPackages call always passes the ten-second check.
     */
    private long lastReportMillis;
    /**
     * Hashes whose displayed event was processed and not yet closed. onAdDisplayed adds them and
     * onAdClosed removes them; the set suppresses duplicate full-screen displays and decides when
     * safe mode sends a displayed event of its own.
     */
    private Set<String> displayedAdHashes = new HashSet<>();
    /**
     * Non-redirect clicks per hash since the last displayed event; onAdDisplayed resets the entry
     * to 0 for every ad type.
     */
    private Map<String, Integer> displayCounts     = new HashMap<>();
    /**
     * Video starts per hash. Only full-screen displays reset it, so for banner, native, native
     * HTML and external hashes it keeps growing across displays.
     */
    private Map<String, Integer> impressionCounts  = new HashMap<>();
    /**
     * True once a video start was seen for a hash since its last full-screen display;
     * onVideoCompleted reads it so a start followed by a completion is counted as one impression.
     */
    private Map<String, Boolean> completedFlags   = new HashMap<>();

    /** A way for integrators to hook add & modify events before they're sent */
    public interface EventProcessor {
        /**
         * Called with each event before the event is stored and sent.
         * @return A JSONObject merged into the event, or null
         */
        JSONObject process(JSONObject event);
    }
    
    /**
     * A HashSet, so the same processor added twice runs once, and the processors run in no defined
     * order. The set is guarded by this tracker's monitor.
     */
    private Set<EventProcessor> eventProcessors = new HashSet<>();

    /**
     * Resets the base from which every time-displayed value is measured.
     */
    public final void startDisplayTimer() {
        sessionStartMillis = System.currentTimeMillis();
    }

    /**
     * Records a display and sends it, unless the event is a repeat for a full-screen hash that is
     * already displayed and the force flag is not set.
     */
    public final void onAdDisplayed(JSONObject eventData) {
        // A missing hash becomes "", which is tracked like any other key; sendEvent drops the
        // empty field before storing.
        String adHash = eventData.optString(EVENT_KEY_AD_HASH, "");
        // The force flag is read and then removed, so it never reaches the stored event.
        boolean force = eventData.optBoolean(EVENT_KEY_FORCE_SEND_EVENT);
        eventData.remove(EVENT_KEY_FORCE_SEND_EVENT);

        //Ad display event doesn't carry time_displayed info.
        eventData.remove(EVENT_KEY_TIME_DISPLAYED);

        // optInt yields 0 when the type is absent, and AdType.fromInt decides which type that maps
        // to.
        int adTypeInt = eventData.optInt(EVENT_KEY_AD_TYPE);

        //External partner ad hashes get a suffix.
        if (AdType.fromInt(adTypeInt) == AdType.EXTERNAL) {
            // External hashes get a fixed four-character suffix. The suffixed value is written
            // back into the event and used as the key for all state below.
            adHash = adHash + decode(4, 54, '\u226e').intern();

            // put only fails on a null key or an invalid number, neither of which applies to a
            // string value, so the exception is ignored.
            try {
                eventData.put(EVENT_KEY_AD_HASH, adHash);
            } catch (JSONException ignored) {
            }
        }

        // True for every type except banner, native, native HTML and external, which may report
        // repeated displays of the same hash.
        boolean onlyAllowOneEventPerHash = AdType.fromInt(adTypeInt) != AdType.BANNER &&
                AdType.fromInt(adTypeInt) != AdType.NATIVE && AdType.fromInt(adTypeInt) != AdType.NATIVE_HTML &&
                AdType.fromInt(adTypeInt) != AdType.EXTERNAL;

        //This condition makes sure we don't send an event for hashes that we already sent.
        if (!force && displayedAdHashes.contains(adHash) && onlyAllowOneEventPerHash) {
            // Example: a second interstitial display for hash "h" without force returns here and
            // leaves the counters untouched; a banner with the same hash goes on.
            return;
        }

        // The click count restarts for every type, so the first click after any display reports no
        // count.
        displayCounts.put(adHash, 0);
        //Full-screen ads restart the display timer and their counters.
        if (AdType.fromInt(adTypeInt) != AdType.BANNER && AdType.fromInt(adTypeInt) != AdType.NATIVE
                && AdType.fromInt(adTypeInt) != AdType.NATIVE_HTML && AdType.fromInt(adTypeInt) != AdType.EXTERNAL) {
            // The timer starts at the event's own timestamp when it has one. Example: displayed at
            // 1,000 and closed at 6,000 gives a time displayed of 5,000.
            sessionStartMillis = eventData.optLong(EVENT_KEY_TIMESTAMP, System.currentTimeMillis());
            impressionCounts.put(adHash, 0);
            completedFlags.put(adHash, false);
        }

        //Mark this hash as already being displayed.
        displayedAdHashes.add(adHash);

        //If this event already has DO_NOT_SEND_EVENT tag, don't send it.
        //Otherwise do the normal sending process for this event.
        if (!eventData.has(EVENT_KEY_DO_NOT_SEND_EVENT)) {
            // The listener hears only about displays that are actually sent; events tagged
            // do-not-send update the state silently.
            if (adListener != null) {
                adListener.adDisplayed(
                        eventData.optString(EVENT_KEY_INTEGRATION),
                        Advertising.AdType.fromInt(adTypeInt));
            }
            // Must run before sendEvent, because sendEvent stores the object as it is at that
            // point.
            resolveAdvertiserId(eventData);
            sendEvent(decode(12, 58, '\0').intern(), eventData);
        }
    }

    /**
     * Sends the event unchanged and changes no state; the hash stays in the displayed set until a
     * close arrives.
     */
    public final void onAdDisplayedCancel(JSONObject jsonObject) {
        sendEvent(decode(19, 70, '\0').intern(), jsonObject);
    }

    /**
     * Adds time displayed and the advertiser ID, then sends after a 5 ms delay on a Handler.
     */
    public final void onImpExtra(JSONObject jsonObject) {
        putTimeDisplayed(jsonObject);
        resolveAdvertiserId(jsonObject);

        // new Handler() binds to the calling thread's Looper, so this handler must be called on a
        // thread that has one. The final alias lets the Runnable reach the same object.
        final JSONObject finalJsonObject = jsonObject;

        // Offset the event's timestamp by 5 milliseconds.
        if (jsonObject.has(EVENT_KEY_TIMESTAMP)) {
            try {
                // The timestamp is moved 5 ms later, matching the post delay below. Time displayed
                // was already computed above from the unshifted timestamp.
                jsonObject.put(EVENT_KEY_TIMESTAMP, jsonObject.optLong(EVENT_KEY_TIMESTAMP) + 5L);
            } catch (JSONException e) {
                LogUtils.LogError(decode(15, 0, '\0').intern(), decode(23, 89, '\uc178').intern(), e);
            }
        }

        // Send the event after a short delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs later on the Looper thread, so the processors and state read inside
                // sendEvent are those present when the Runnable fires.
                sendEvent(EVENT_IMP_EXTRA, finalJsonObject);
            }
        }, 5L);
    }

    /**
     * Sent without any added fields.
     */
    public final void onAdCredited(JSONObject jsonObject) {
        sendEvent(decode(11, 112, '\0').intern(), jsonObject);
    }

    /**
     * Adds only time displayed; the advertiser ID is not resolved here.
     */
    public final void onAdRewarded(JSONObject jsonObject) {
        putTimeDisplayed(jsonObject);
        sendEvent(decode(11, 123, '\u5373').intern(), jsonObject);
    }

    public final void onClickExtra(JSONObject jsonObject) {
        // Runs before time displayed is added. If the package is not installed, the copy saved by
        // storeEvent therefore has no time-displayed field.
        resolveAdPackage(jsonObject);

        try {
            //RichMedia Interactive Ads doesn't have timeDisplayed.
            AdType adType = Advertising.AdType.fromInt(jsonObject.getInt(EVENT_KEY_AD_TYPE));
            // These four types get no time displayed; every other type is treated as full-screen.
            boolean isRichMediaInteractiveAd = adType == AdType.BANNER || adType == AdType.NATIVE ||
                    adType == AdType.NATIVE_HTML || (adType == AdType.EXTERNAL);

            //if its not interactive, add timeDisplayed
            if (!isRichMediaInteractiveAd) {
                //store time_displayed, because it may have not been stored otherwise.
                if (!jsonObject.has(EVENT_KEY_TIME_DISPLAYED)) {
                    // Example: timestamp 12,000 and timer start 9,000 give a time displayed of
                    // 3,000. A value the event already carries is kept.
                    jsonObject.put(EVENT_KEY_TIME_DISPLAYED,
                            jsonObject.optLong(EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - sessionStartMillis);
                }
            }
        } catch (JSONException e) {
            // Reached when the ad type is missing or not an int; the event is still sent, just
            // without time displayed.
            LogUtils.LogError(decode(15, 0, '\0').intern(), decode(50, 134, '\0').intern());
        }

        // Uses the same event key as a redirect click in onAdClicked.
        sendEvent(decode(11, 184, '\u365c').intern(), jsonObject);
    }

    /**
     * Counts the click, adds its fields and, in safe mode, sends a displayed event first when none
     * is on record for this full-screen hash.
     */
    public final void onAdClicked(JSONObject jsonObject) {
        // Copied before any field is added, so a displayed event sent in safe mode carries the
        // original fields only.
        final JSONObject finalJsonObject = DeviceInfo.copyJson(jsonObject, true);
        //check if we got displayed event
        String adHash = jsonObject.optString(EVENT_KEY_AD_HASH, "");

        //IS_REDIRECT decides which event key is sent.
        boolean isRedirect = jsonObject.optBoolean(EVENT_KEY_IS_REDIRECT);

        // Redirect clicks are not counted.
        if (!isRedirect) {
            //updating display counts.
            int displayCount = displayCounts.get(adHash) == null ? 0 : displayCounts.get(adHash);
            // Example: after a display the count is 0; the first click makes it 1, the second
            // makes it 2.
            displayCounts.put(adHash, ++displayCount);
        }

        // The advertiser ID is resolved before resolveAdPackage, so a package name found in the
        // final URL can serve as the ad package there.
        resolveAdvertiserId(jsonObject);
        resolveAdPackage(jsonObject);

        //RichMedia Interactive Ads doesn't have timeDisplayed; if the type can't be read, treat it as interactive.
        boolean isRichMediaInteractiveAd = true;
        try {
            AdType adType = Advertising.AdType.fromInt(jsonObject.getInt(EVENT_KEY_AD_TYPE));
            isRichMediaInteractiveAd = adType == AdType.BANNER || adType == AdType.NATIVE
                    || adType == AdType.NATIVE_HTML || adType == AdType.EXTERNAL;

            //if its not interactive, add timeDisplayed
            if (!isRichMediaInteractiveAd) {
                //store time_displayed, because it may have not been stored otherwise.
                if (!jsonObject.has(EVENT_KEY_TIME_DISPLAYED)) {
                    jsonObject.put(EVENT_KEY_TIME_DISPLAYED,
                            jsonObject.optLong(EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - sessionStartMillis);
                }
            }
            //adding the display count to ad-clicked event.
            if (!isRedirect && displayCounts.get(adHash) > 1) {
                // Added only from the second click on; a count of 2 adds the value 2. On this path
                // the count is never null, because it was set above.
                jsonObject.put(decode(8, 195, '\u9bb8').intern(), displayCounts.get(adHash));
            }
        } catch (JSONException e) {
            // Logs the error; the click is still sent with whatever fields were added before the
            // exception.
            LogUtils.LogError(decode(15, 0, '\0').intern(), decode(49, 203, '\0').intern());
        }

        //In safe mode, send a displayed event first if none was sent for this full-screen ad.
        if (jsonObject.optBoolean(EVENT_KEY_USE_SAFE_MODE) && !isRichMediaInteractiveAd) {
            // Missing means no display was recorded, or the last one was already closed.
            if (!displayedAdHashes.contains(adHash)) {
                // The displayed event is stored before the click. It also resets this hash's click
                // count to 0, so the next click counts from 1.
                onAdDisplayed(finalJsonObject);
            }
        }

        // A redirect is sent under the same key as onClickExtra; any other click uses its own key.
        String eventKey = isRedirect ? decode(11, 184, '\u365c').intern() : decode(10, 252, '\0').intern();
        sendEvent(eventKey, jsonObject);
    }

    /**
     * Adds time displayed for full-screen types, then sends the collapse.
     */
    public final void onAdCollapsed(JSONObject jsonObject) {
        try {
            AdType adType = Advertising.AdType.fromInt(jsonObject.getInt(EVENT_KEY_AD_TYPE));
            boolean isRichMediaInteractiveAd = adType == AdType.BANNER || adType == AdType.NATIVE
                    || adType == AdType.NATIVE_HTML || adType == AdType.EXTERNAL;

            //if its not interactive, add timeDisplayed
            if (!isRichMediaInteractiveAd) {
                //store time_displayed, because it may have not been stored otherwise.
                if (!jsonObject.has(EVENT_KEY_TIME_DISPLAYED)) {
                    jsonObject.put(EVENT_KEY_TIME_DISPLAYED,
                            jsonObject.optLong(EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - sessionStartMillis);
                }
            }
        } catch (JSONException e) {
            // A missing or non-int type only skips time displayed; the event is still sent.
            LogUtils.LogError(decode(15, 0, '\0').intern(), decode(51, 262, '\0').intern());
        }
        sendEvent(decode(12, 313, '\0').intern(), jsonObject);
    }

    /**
     * Same time-displayed rule as onAdCollapsed, with the two checks nested the other way round.
     */
    public final void onAdExpanded(JSONObject jsonObject) {
        try {
            AdType adType = Advertising.AdType.fromInt(jsonObject.getInt(EVENT_KEY_AD_TYPE));
            boolean isRichMediaInteractiveAd = adType == AdType.BANNER || adType == AdType.NATIVE
                    || adType == AdType.NATIVE_HTML || adType == AdType.EXTERNAL;

            //time_displayed, only for ads that are not interactive
            if (!jsonObject.has(EVENT_KEY_TIME_DISPLAYED)) {
                if (!isRichMediaInteractiveAd) {
                    jsonObject.put(EVENT_KEY_TIME_DISPLAYED,
                            jsonObject.optLong(EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - sessionStartMillis);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(15, 0, '\0').intern(), decode(50, 325, '\0').intern());
        }
        sendEvent(decode(11, 375, '\u98cb').intern(), jsonObject);
    }

    /**
     * Adds time displayed for full-screen types only; neither advertiser ID nor ad package is
     * resolved here.
     */
    public final void onIClicked(JSONObject jsonObject) {
        try {
            AdType adType = Advertising.AdType.fromInt(jsonObject.getInt(EVENT_KEY_AD_TYPE));
            boolean isRichMediaInteractiveAd = adType == AdType.BANNER || adType == AdType.NATIVE
                    || adType == AdType.NATIVE_HTML || adType == AdType.EXTERNAL;

            //if its not interactive, add timeDisplayed
            if (!isRichMediaInteractiveAd) {
                //store time_displayed, because it may have not been stored otherwise.
                if (!jsonObject.has(EVENT_KEY_TIME_DISPLAYED)) {
                    jsonObject.put(EVENT_KEY_TIME_DISPLAYED,
                            jsonObject.optLong(EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - sessionStartMillis);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(15, 0, '\0').intern(), decode(48, 386, '\0').intern());
        }

        sendEvent(decode(9, 434, '\uc6bc').intern(), jsonObject);
    }

    /**
     * Sends the close and clears the hash from the displayed set, sending a displayed event first
     * in safe mode when none was recorded.
     */
    public final void onAdClosed(JSONObject jsonObject) {
        String adHash = jsonObject.optString(EVENT_KEY_AD_HASH, "");
        if (jsonObject.optBoolean(EVENT_KEY_USE_SAFE_MODE)) {
            // If no displayed event was sent for this hash and more than two seconds passed since the
            // last close, send a displayed event for a copy of this event first.
            if (!displayedAdHashes.contains(adHash)) {
                // Example: last close at 10,000. A close at 11,500 is 1,500 later, not over 2,000,
                // so no displayed event is sent; a close at 12,500 does send one. Since
                // lastClosedMillis starts at 0, the first close with a real timestamp qualifies.
                final long timestampMillis = jsonObject.optLong(EVENT_KEY_TIMESTAMP, System.currentTimeMillis());
                final long acceptableClockDrift = 2000;
                if (timestampMillis - lastClosedMillis > acceptableClockDrift) {
                    // The copy shields this close event from the fields onAdDisplayed removes. For
                    // full-screen types that call also moves the timer to this close's timestamp,
                    // so a time displayed added below comes out as 0.
                    onAdDisplayed(DeviceInfo.copyJson(jsonObject, true));
                }
            }
        }

        // Does nothing when the event already carries time displayed.
        putTimeDisplayed(jsonObject);

        resolveAdvertiserId(jsonObject);
        if (adListener != null) {
            adListener.adClosed(jsonObject.optString(EVENT_KEY_INTEGRATION),
                    Advertising.AdType.fromInt(jsonObject.optInt(EVENT_KEY_AD_TYPE)));
        }
        // Sent before the hash is removed from the displayed set, so the listener and processors
        // run while the display is still on record.
        sendEvent(decode(9, 608, '\uf5ab').intern(), jsonObject);
        // Now that the closed event was sent, remove this ad's hash from the displayed hash set
        displayedAdHashes.remove(adHash);
        // Feeds the two-second check above for the next close.
        lastClosedMillis = jsonObject.optLong(EVENT_KEY_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Counts a video start as an impression and adds the count when this hash has already had one
     * before.
     */
    public final void onVideoStarted(JSONObject jsonObject) {
        String adHash = jsonObject.optString(EVENT_KEY_AD_HASH, "");
        // Tells onVideoCompleted that this impression was already counted.
        completedFlags.put(adHash, true);
        //no matter what just increase count
        int count = impressionCounts.get(adHash) == null ? 0 : impressionCounts.get(adHash);
        // Example: the first start after a full-screen display makes the count 1; a replay makes
        // it 2 and adds the count field.
        impressionCounts.put(adHash, ++count);
        //add impression count only if needed (impcount > 1)
        count = impressionCounts.get(adHash) == null ? 0 : impressionCounts.get(adHash);
        if (count <= 1) {
            //ignore, won't add impcount
        } else {
            //adding impcount to the video-started event.
            putImpressionCount(jsonObject);
        }
        //store time_displayed, because it may have not been stored otherwise.
        putTimeDisplayed(jsonObject);

        // Sent with the impression count (when above 1) and time displayed.
        sendEvent(decode(13, 617, '\uc7aa').intern(), jsonObject);
    }

    /**
     * Reads the impression count without changing it; the count field is added only when it is
     * above 1.
     */
    public final void onVideoSkipped(JSONObject jsonObject) {
        String adHash = jsonObject.optString(EVENT_KEY_AD_HASH, "");
        int count = impressionCounts.get(adHash) == null ? 0 : impressionCounts.get(adHash);
        //add impression count only if needed (impcount > 1)
        if (count <= 1) {
            //ignore, won't add impcount
        } else {
            //adding impcount to the video-skipped event.
            putImpressionCount(jsonObject);
        }
        //store time_displayed, because it may have not been stored otherwise.
        putTimeDisplayed(jsonObject);
        // Sent with the impression count (when above 1) and time displayed.
        sendEvent(decode(13, 630, '\u4ed6').intern(), jsonObject);
    }

    /**
     * Counts the impression only if no video start was seen, so start and completion together
     * count once.
     */
    public final void onVideoCompleted(JSONObject jsonObject) {
        String adHash = jsonObject.optString(EVENT_KEY_AD_HASH, "");
        // If no video start was recorded for this ad
        if (completedFlags.get(adHash) == null || !completedFlags.get(adHash)) {
            //increase count
            int count = impressionCounts.get(adHash) == null ? 0 : impressionCounts.get(adHash);
            // Example: after a display resets the count to 0, a completion without a start makes
            // it 1, while a start followed by a completion leaves it at 1.
            impressionCounts.put(adHash, ++count);
        }

        int count = impressionCounts.get(adHash) == null ? 0 : impressionCounts.get(adHash);
        if (count <= 1) {
            //ignore, won't add impcount
        } else {
            //adding impcount to the video-completed event.
            putImpressionCount(jsonObject);
        }
        //store time_displayed, because it may have not been stored otherwise.
        putTimeDisplayed(jsonObject);
        // The only video handler that also resolves the advertiser ID.
        resolveAdvertiserId(jsonObject);

        // Sent with the impression count (when above 1), time displayed and the advertiser ID.
        sendEvent(decode(15, 643, '\0').intern(), jsonObject);
    }

    /**
     * Sent without any added fields.
     */
    public final void onBrowserDisplayed(JSONObject jsonObject) {
        sendEvent(decode(13, 658, '\ubc71').intern(), jsonObject);
    }

    /**
     * Only the ad package is resolved; time displayed and the advertiser ID are not added.
     */
    public final void onBrowserClicked(JSONObject jsonObject) {
        resolveAdPackage(jsonObject);

        sendEvent(decode(11, 671, '\u8fcc').intern(), jsonObject);

    }

    /**
     * Sent without any added fields.
     */
    public final void onBrowserClosed(JSONObject jsonObject) {
        sendEvent(decode(10, 682, '\u1730').intern(), jsonObject);
    }

    //------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------
    private void putImpressionCount(JSONObject jsonObject) {
        // Called only after the count was found to be above 1, so the null fallback below does not
        // come into play.
        String adHash = jsonObject.optString(EVENT_KEY_AD_HASH, "");
        try {
            int impCount = impressionCounts.get(adHash) == null ? 0 : impressionCounts.get(adHash);
            jsonObject.put(decode(7, 692, '\0').intern(), impCount);
        } catch (JSONException e) {
            LogUtils.LogError(decode(15, 0, '\0').intern(),
                    decode(30, 699, '\0').intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Tries, in order, a package name found in the URL, then a campaign ID, then the host. The
     * first non-empty value wins and is stored with its matching ID type.
     */
    private static void resolveAdvertiserId(JSONObject jsonObject) {
        // A value the integrator already set is never overwritten.
        if (jsonObject.has(EVENT_KEY_ADVERTISER_ID)) {
            // The integrator already set the advertiser ID for this event manually
            return;
        }

        try {
            //Check with the final url if we have it, otherwise; with dest. url.
            String finalUrl = jsonObject.optString(EVENT_KEY_FINAL_URL);

            if (TextUtils.isEmpty(finalUrl)) {
                finalUrl = jsonObject.optString(EVENT_KEY_DESTINATION_URL);
            }

            // If all three lookups come back empty, neither the ID nor its type is written.
            String packageNameInUrl = DeviceInfo.extractIdFromUrl(finalUrl);
            //a package name in the url identifies the advertiser
            if (!TextUtils.isEmpty(packageNameInUrl)) {
                jsonObject.put(EVENT_KEY_ADVERTISER_ID, packageNameInUrl);
                jsonObject.put(EVENT_KEY_ADVERTISER_ID_TYPE, AdvertiserIdType.PACKAGE_NAME.getValue());
            } else {
                //Otherwise try an Amazon id, then the host
                String amazonIdInUrl = DeviceInfo.extractCampaignId(finalUrl);

                if (!TextUtils.isEmpty(amazonIdInUrl)) {
                    jsonObject.put(EVENT_KEY_ADVERTISER_ID, amazonIdInUrl);
                    jsonObject.put(EVENT_KEY_ADVERTISER_ID_TYPE, AdvertiserIdType.AMAZON_ID.getValue());
                } else {
                    String host = DeviceInfo.getHost2(finalUrl);

                    if (!TextUtils.isEmpty(host)) {
                        jsonObject.put(EVENT_KEY_ADVERTISER_ID, host);
                        jsonObject.put(EVENT_KEY_ADVERTISER_ID_TYPE, AdvertiserIdType.DOMAIN.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            // Logs the failure; the event is then sent with whatever fields were already written.
            LogUtils.LogError(decode(15, 0, '\0').intern(), decode(33, 525, '\0').intern(), e);
        }
    }

    /**
     * Fills in the ad package from the click URL, then either flags the event as installed or
     * saves a copy for later matching in reportPackages.
     */
    private static void resolveAdPackage(JSONObject jsonObject) {
        // A package already in the event is kept. If the extraction returns null, org.json's put
        // removes the key rather than storing null.
        if (jsonObject.has(EVENT_KEY_CLICK_URL)) {
            if (!jsonObject.has(EVENT_KEY_AD_PACKAGE)) {
                try {
                    jsonObject.put(EVENT_KEY_AD_PACKAGE,
                            DeviceInfo.extractIdFromUrl(jsonObject.optString(EVENT_KEY_CLICK_URL)));
                } catch (JSONException e) {
                    LogUtils.LogError(decode(15, 0, '\0').intern(),
                            decode(35, 443, '\0').intern() + e.getLocalizedMessage());
                }
            }
        }

        // The null default makes a missing key and an empty value both fall through to the check
        // below.
        String packageName = jsonObject.optString(EVENT_KEY_AD_PACKAGE, null);

        // The advertiser ID is used only when its type says it is a package name. Only onAdClicked
        // resolves that ID before this call; the other callers rely on a value the integrator set.
        if (TextUtils.isEmpty(packageName)) {
            // If our integrator resolved ad_package name manually we honor it.
            if (jsonObject.optInt(EVENT_KEY_ADVERTISER_ID_TYPE, -1) ==
                    AdvertiserIdType.PACKAGE_NAME.getValue()) {
                packageName = jsonObject.optString(EVENT_KEY_ADVERTISER_ID);
            }
        }

        if (!TextUtils.isEmpty(packageName)) {
            // Installed packages only get a flag; packages that are not installed are saved so a
            // later install can be matched.
            boolean isPackageInstalled = AppContext.getInstance().isPackageInstalled(packageName);

            if (isPackageInstalled) {
                try {
                    jsonObject.put(decode(9, 478, '\0').intern(), true);
                } catch (JSONException e) {
                    LogUtils.LogError(decode(15, 0, '\0').intern(),
                            decode(38, 487, '\u78b3').intern() + e.getLocalizedMessage());
                }
            } else {
                // Saves a copy, so the event sent afterwards is unaffected, and a later save for
                // the same package replaces this one.
                storeEvent(packageName, jsonObject);
            }
        }
    }

    /**
     * Sends a follow-up event for each saved click whose package now appears in the given list,
     * then removes expired entries.
     */
    public final void reportPackages(List<ApplicationInfo> packages) {
        if (System.currentTimeMillis() - lastReportMillis > timeoutMillis) {
            // Set before any work, so a failure below still throttles the next call.
            lastReportMillis = System.currentTimeMillis();

            // Load all stored package events
            KeyValueStore store = AppContext.getInstance().getKeyValueStore();
            // Entries are loaded under the prefix plus this one character, while the lookup below
            // uses the prefix plus the full package name, so only packages whose names begin with
            // that character can match.
            String keySuffix = decode(1, 729, '\u388a').intern();
            Map<String, String> installedPackages =
                    store.getAllWithPrefix(decode(19, 894, '\uedaf').intern() + keySuffix);

            for (ApplicationInfo app : packages) {
                String packageName = app.packageName;
                String packageKey = decode(19, 894, '\uedaf').intern() + packageName;

                // If we have a stored event for a package in this list we need to report it
                if (installedPackages.containsKey(packageKey)) {
                    String storedEvent = installedPackages.get(packageKey);

                    String packageName2 = app.packageName;
                    // Removed before parsing, so an entry that cannot be parsed is dropped anyway
                    // rather than retried.
                    store.remove(decode(19, 894, '\uedaf').intern() + packageName2);

                    long bootTime = AppContext.getInstance().getLastUsedMillis(app.packageName);

                    try {
                        JSONObject jsonObject = new JSONObject(storedEvent);
                        if (bootTime > 0) {
                            // The expiry minus seven days gives back the time the entry was saved.
                            // Example: saved at 1,000,000, so the expiry is 605,800,000; a
                            // last-used time of 4,000,000 yields 3,000,000. A missing expiry makes
                            // getLong throw into the catch below.
                            jsonObject.put(decode(14, 730, '\0').intern(), bootTime -
                                    (jsonObject.getLong(decode(9, 558, '\ue883').intern()) -
                                            staleAfterMillis));
                        } else {
                            // Without a last-used time, the interval is measured to now and stored
                            // under a different key.
                            jsonObject.put(decode(15, 744, '\u8dc3').intern(),
                                    System.currentTimeMillis() - (jsonObject.getLong(decode(9, 558, '\ue883').intern()) -
                                            staleAfterMillis));
                        }

                        // The expiry is internal and is removed before sending.
                        jsonObject.remove(decode(9, 558, '\ue883').intern());
                        sendEvent(decode(13, 858, '\0').intern(), jsonObject);
                    } catch (JSONException e) {
                        // The entry was already removed from the store, so this event is lost.
                        LogUtils.LogError(decode(15, 0, '\0').intern(), decode(49, 759, '\u8710').intern() +
                                e.getLocalizedMessage());
                    }
                }
            }

            // Finally delete all expired package entries
            purgeExpiredEntries();
        }
    }
    
    /**
     * Deletes every saved entry whose expiry has passed.
     */
    private static void purgeExpiredEntries() {
        KeyValueStore store = AppContext.getInstance().getKeyValueStore();
        String keySuffix = decode(1, 729, '\u388a').intern();
        // Uses the same prefix and character as reportPackages, so it sees the same entries.
        Map<String, String> installedPackages =
                store.getAllWithPrefix(decode(19, 894, '\uedaf').intern() + keySuffix);

        for (String key : installedPackages.keySet()) {
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(installedPackages.get(key));
                long rawJsonTimestamp = System.currentTimeMillis();
                // optLong yields 0 when the expiry is missing, so such entries are always deleted.
                long expiry = jsonObject.optLong(decode(9, 558, '\ue883').intern());

                if (rawJsonTimestamp > expiry) {
                    // Removing from the store does not affect the map being iterated, which
                    // getAllWithPrefix returned separately.
                    AppContext.getInstance().getKeyValueStore().remove(key);
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode(15, 0, '\0').intern(),
                        decode(50, 808, '\0').intern() + e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * Adds time displayed for full-screen types only, as event timestamp (or now) minus the timer
     * start.
     */
    private void putTimeDisplayed(JSONObject jsonObject) {
        try {
            // An existing value always wins, so repeated calls are harmless.
            if (jsonObject.has(EVENT_KEY_TIME_DISPLAYED)) {
                return;
            }

            //this doesn't apply to native, banner and external ads.
            boolean shouldCalculateTimeDisplayed = false;
            // A missing or non-int type throws into the catch, and no field is added.
            AdType adType = Advertising.AdType.fromInt(jsonObject.getInt(EVENT_KEY_AD_TYPE));
            shouldCalculateTimeDisplayed = adType != AdType.BANNER &&
                    adType != AdType.NATIVE && adType != AdType.NATIVE_HTML && adType != AdType.EXTERNAL;

            //if its interactive, don't add timeDisplayed
            if (!shouldCalculateTimeDisplayed) {
                return;
            }

            //store time_displayed
            jsonObject.put(EVENT_KEY_TIME_DISPLAYED,
                    jsonObject.optLong(EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - sessionStartMillis);
        } catch (JSONException e) {
            LogUtils.LogError(decode(15, 0, '\0').intern(), decode(13, 871, '\u4804').intern()
                    + EVENT_KEY_TIME_DISPLAYED + decode(10, 884, '\0').intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Saves a copy of the event under the prefix plus the package name, with an expiry seven days
     * from now.
     */
    private static void storeEvent(String packageName, JSONObject jsonObject) {
        JSONObject jsonCopy = DeviceInfo.copyJson(jsonObject, true);

        // Because the timestamp is removed first, both optLong calls below always fall back to the
        // current time. Example: saved at 1,000,000, the expiry is 605,800,000.
        jsonCopy.remove(EVENT_KEY_TIMESTAMP);

        Long expiry = jsonCopy.optLong(EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) + staleAfterMillis;

        try {
            // This is the expiry key that reportPackages and purgeExpiredEntries read.
            jsonCopy.put(decode(9, 558, '\ue883').intern(), expiry);
            jsonCopy.put(decode(3, 567, '\0').intern(),
                    jsonCopy.optLong(EVENT_KEY_TIMESTAMP, System.currentTimeMillis()));
        } catch (JSONException e) {
            LogUtils.LogError(decode(15, 0, '\0').intern(), decode(38, 570, '\0').intern() +
                    e.getLocalizedMessage());
        }

        // One entry per package, so the latest click overwrites any earlier one.
        AppContext.getInstance().getKeyValueStore()
                .put(decode(19, 894, '\uedaf').intern() + packageName, jsonCopy.toString());
    }

    /**
     * The single exit for every handler: it drops internal fields, applies processors, then stores
     * the event.
     */
    final void sendEvent(final String eventKey, JSONObject jsonObject) {
        // Remove the ad hash if it's an empty string
        String adHash = jsonObject.optString(EVENT_KEY_AD_HASH, "");
        // An empty hash (including the "" fallback used for a missing one) is not stored.
        if (adHash.equals("")) {
            jsonObject.remove(EVENT_KEY_AD_HASH);
        }

        // Remove safe mode tag before storing the event
        jsonObject.optBoolean(EVENT_KEY_USE_SAFE_MODE, false);
        // The safe-mode flag only steers handler logic and is never stored.
        jsonObject.remove(EVENT_KEY_USE_SAFE_MODE);

        // Processors run after the internal flags are removed but before integration and IV are
        // moved out, so they see both, and values they add under those keys are moved as well.
        runProcessors(jsonObject);

        // Move integration and iv out of the event before storing
        try {
            // remove returns the value or null; org.json's put with a null value simply leaves
            // that key out of the new object.
            JSONObject securityData = new JSONObject();
            securityData.put(EVENT_KEY_INTEGRATION, jsonObject.remove(EVENT_KEY_INTEGRATION));
            securityData.put(EVENT_KEY_IV, jsonObject.remove(EVENT_KEY_IV));
            // The event and the security data are stored as two separate objects.
            AppContext.getInstance().storeEvent(eventKey, jsonObject, securityData);
        } catch (JSONException e) {
            // On failure the event is dropped and only its key is logged.
            LogUtils.LogError(decode(15, 0, '\0').intern(), decode(39, 15, '\u8d08').intern() + eventKey);
        }
    }

    /**
     * Routes each local event constant to its handler on this tracker; each listener holds a
     * reference back to this instance.
     */
    public final void registerEvents(Context context) {
        DeviceInfo.registerLocalEvent(context, EVENT_START_DISPLAY_TIMER, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.startDisplayTimer();
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_AD_DISPLAYED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onAdDisplayed(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_AD_DISPLAYED_CANCEL, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onAdDisplayedCancel(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_IMP_EXTRA, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onImpExtra(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_AD_CREDITED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onAdCredited(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_AD_REWARDED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onAdRewarded(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_AD_CLICKED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onAdClicked(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_AD_COLLAPSED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onAdCollapsed(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_AD_EXPANDED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onAdExpanded(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_I_CLICKED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onIClicked(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_CLICK_EXTRA, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onClickExtra(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_AD_CLOSED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onAdClosed(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_VIDEO_STARTED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onVideoStarted(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_VIDEO_SKIPPED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onVideoSkipped(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_VIDEO_COMPLETED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onVideoCompleted(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_BROWSER_DISPLAYED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onBrowserDisplayed(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_BROWSER_CLICKED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onBrowserClicked(data);
            }
        });

        DeviceInfo.registerLocalEvent(context, EVENT_BROWSER_CLOSED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                AdEventTracker.this.onBrowserClosed(data);
            }
        });
    }

    /**
     * Not synchronized; a null value turns off both listener callbacks.
     */
    public final void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Registers a processor that runs on every event before it is stored.
     * @param eventProcessor - The event processor
     */
    public final synchronized void addEventProcessor(EventProcessor eventProcessor) {
        eventProcessors.add(eventProcessor);
    }

    /**
     * Processors run in set order. Each one's additions are merged into the event before the next
     * runs, so later processors see earlier additions; a null result adds nothing.
     */
    private synchronized void runProcessors(JSONObject event) {
        for (Iterator<EventProcessor> processorIter = eventProcessors.iterator(); processorIter.hasNext(); ) {
            JSONObject additions = processorIter.next().process(event);
            if (additions != null) {
                DeviceInfo.mergeJson(event, additions);
            }
        }
    }

    /** Decodes an obfuscated string from the character table. */
    private static String decode(int length, int offset, char mask) {
        // Each character is XORed with its index times the key (cut down to a char) and with the
        // mask; a zero mask leaves only the key term.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ mask);
        }
        return new String(chars);
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is not checked at run time, so the checked exception passes
        // through unchanged without being declared.
        throw (T) thrown;
    }
    
}
