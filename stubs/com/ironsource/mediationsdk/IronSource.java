// Stand-in for the IronSource SDK, which is not available here: only the members this project calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Callbacks run on the main looper, to the listener set at the time they run. An ad that is shown
 * stays open until {@link #finishAd(boolean, boolean)} ends it.
 */
public final class IronSource {

    private static final String TAG = "IronSource";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Placement DEFAULT_PLACEMENT = new Placement("DefaultRewardedVideo");

    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static String appKey;
    private static String userId;
    private static boolean initialized = false;
    private static boolean pendingInterstitialLoad = false;
    private static boolean interstitialReady = false;
    private static boolean rewardedVideoAvailable = false;
    private static boolean showingInterstitial = false;
    private static boolean showingRewardedVideo = false;

    private IronSource() {
    }

    /**
     * Reads the device's ANDROID_ID, where the real IronSource call returns the Google advertising
     * id.
     */
    public static String getAdvertiserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Unlike the real SDK, no network set-up is done and the activity is ignored; any key, even an
     * empty one, marks the SDK initialized, and an empty key only makes later loads fail.
     */
    public static void init(Activity activity, String key) {
        appKey = key;
        initialized = true;
        Log.d(TAG, "init appKey=" + key + " userId=" + userId);
        // Rewarded video loads by itself once the SDK is started.
        loadRewardedVideo();
        if (pendingInterstitialLoad) {
            pendingInterstitialLoad = false;
            loadInterstitial();
        }
    }

    private static boolean hasValidKey() {
        return initialized && !TextUtils.isEmpty(appKey);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * No request is made: readiness depends only on the key, not on whether an ad is available.
     */
    public static void loadInterstitial() {
        if (!initialized) {
            // Served as soon as init is called.
            pendingInterstitialLoad = true;
            return;
        }
        final boolean loaded = hasValidKey();
        interstitialReady = loaded;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener == null) {
                    return;
                }
                if (loaded) {
                    interstitialListener.onInterstitialAdReady();
                } else {
                    interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(508, "Init failed: empty app key"));
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                    }
                }
            });
            return;
        }
        interstitialReady = false;
        showingInterstitial = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdOpened();
                    interstitialListener.onInterstitialAdShowSucceeded();
                }
            }
        });
    }

    private static void loadRewardedVideo() {
        final boolean available = hasValidKey();
        rewardedVideoAvailable = available;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        if (!rewardedVideoAvailable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                    }
                }
            });
            return;
        }
        rewardedVideoAvailable = false;
        showingRewardedVideo = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdOpened();
                    rewardedVideoListener.onRewardedVideoAdStarted();
                }
            }
        });
    }

    /**
     * Ends the ad on screen as its viewer would: watched to the end or closed early, with or
     * without a click. A shown rewarded video is loaded again after it closes.
     */
    public static void finishAd(final boolean completed, final boolean clicked) {
        // A stub-only hook with no counterpart in the real SDK; it closes whichever of the two ad
        // kinds is open, or both.
        if (showingInterstitial) {
            showingInterstitial = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (interstitialListener != null) {
                        if (clicked) {
                            interstitialListener.onInterstitialAdClicked();
                        }
                        interstitialListener.onInterstitialAdClosed();
                    }
                }
            });
        }
        if (showingRewardedVideo) {
            showingRewardedVideo = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (rewardedVideoListener != null) {
                        if (clicked) {
                            rewardedVideoListener.onRewardedVideoAdClicked(DEFAULT_PLACEMENT);
                        }
                        if (completed) {
                            rewardedVideoListener.onRewardedVideoAdEnded();
                            rewardedVideoListener.onRewardedVideoAdRewarded(DEFAULT_PLACEMENT);
                        }
                        rewardedVideoListener.onRewardedVideoAdClosed();
                    }
                    loadRewardedVideo();
                }
            });
        }
    }

    /**
     * Only logs here, where the real SDK acts on the activity's lifecycle.
     */
    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }
}
