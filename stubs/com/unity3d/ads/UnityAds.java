// Stand-in for the Unity Ads SDK, which is not available here: only the members this project calls.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Callbacks run on the main looper, to the listener set at the time they run. A placement becomes
 * ready when it is loaded after an initialize with a game id, and again after each ad it shows.
 * A shown ad stays open until {@link #finishAd(boolean, boolean)} ends it.
 */
public final class UnityAds {

    public enum PlacementState {READY, NOT_AVAILABLE}

    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    public enum UnityAdsError {INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR}

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> readyPlacements = new HashSet<>();

    private static IUnityAdsListener listener;
    private static String gameId;
    private static String showingPlacement;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String id, IUnityAdsListener unityAdsListener) {
        gameId = id;
        listener = unityAdsListener;
        readyPlacements.clear();
    }

    public static void load(String placementId) {
        if (TextUtils.isEmpty(gameId)) {
            // Without a game id the initialization fails, and so does every placement's load.
            post(UnityAdsError.INITIALIZE_FAILED, placementId);
        } else if (TextUtils.isEmpty(placementId)) {
            post(UnityAdsError.INVALID_ARGUMENT, placementId);
        } else {
            ready(placementId);
        }
    }

    private static void ready(final String placementId) {
        readyPlacements.add(placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof IUnityAdsExtendedListener) {
                    ((IUnityAdsExtendedListener) listener).onUnityAdsPlacementStateChanged(placementId,
                            PlacementState.NOT_AVAILABLE, PlacementState.READY);
                }
                if (listener != null) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }

    private static void post(final UnityAdsError error, final String placementId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnityAdsError(error, placementId);
                }
            }
        });
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!readyPlacements.remove(placementId)) {
            post(UnityAdsError.SHOW_ERROR, placementId);
            return;
        }
        showingPlacement = placementId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnityAdsStart(placementId);
                }
            }
        });
    }

    /**
     * Ends the ad on screen as its viewer would: watched to the end or skipped, with or without a
     * click.
     */
    public static void finishAd(final boolean completed, final boolean clicked) {
        final String placementId = showingPlacement;
        if (placementId == null) {
            return;
        }
        showingPlacement = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (clicked && listener instanceof IUnityAdsExtendedListener) {
                    ((IUnityAdsExtendedListener) listener).onUnityAdsClick(placementId);
                }
                if (listener != null) {
                    listener.onUnityAdsFinish(placementId, completed ? FinishState.COMPLETED : FinishState.SKIPPED);
                }
            }
        });
        ready(placementId);
    }
}
