// Stand-in for the Chartboost SDK, which is not available here: only the members this project calls.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Callbacks run on the main looper, to the delegate set at the time they run. A session starts
 * with an app id and signature; a shown rewarded video stays open until
 * {@link #finishAd(boolean, boolean)} ends it.
 */
public final class Chartboost {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> cachedRewardedVideos = new HashSet<>();
    private static final int REWARD = 1;
    private static final String SDK_VERSION = "7.3.1";

    private static ChartboostDelegate delegate;
    private static boolean started = false;
    private static String showingLocation;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
        cachedRewardedVideos.clear();
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static ChartboostDelegate getDelegate() {
        return delegate;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** A mediation partner's name and version, as the SDK records it. */
    public static final class CBMediation {
    }

    public static void cacheRewardedVideo(final String location) {
        if (started) {
            cachedRewardedVideos.add(location);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) {
                    return;
                }
                if (started) {
                    delegate.didCacheRewardedVideo(location);
                } else {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return cachedRewardedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        if (!cachedRewardedVideos.remove(location)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                    }
                }
            });
            return;
        }
        showingLocation = location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didDisplayRewardedVideo(location);
                }
            }
        });
    }

    /**
     * Ends the rewarded video on screen as its viewer would: watched to the end or closed early,
     * with or without a click.
     */
    public static void finishAd(final boolean completed, final boolean clicked) {
        final String location = showingLocation;
        if (location == null) {
            return;
        }
        showingLocation = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) {
                    return;
                }
                if (clicked) {
                    delegate.didClickRewardedVideo(location);
                }
                if (completed) {
                    delegate.didCompleteRewardedVideo(location, REWARD);
                }
                delegate.didCloseRewardedVideo(location);
                // The next video for the location is cached as soon as this one closes.
                cacheRewardedVideo(location);
            }
        });
    }
}
