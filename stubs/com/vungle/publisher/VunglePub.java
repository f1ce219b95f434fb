// Stand-in for the Vungle SDK, which is not available here: only the members this project calls.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Callbacks run on the main looper, to the listeners registered at the time they run. Only the
 * placements given to init can be loaded. A played ad stays open until
 * {@link #finishAd(boolean, boolean)} ends it.
 */
public class VunglePub {

    private static final VunglePub instance = new VunglePub();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VungleAdEventListener> listeners = new ArrayList<>();
    private final Set<String> placements = new HashSet<>();
    private final Set<String> playable = new HashSet<>();
    private final AdConfig globalAdConfig = new AdConfig();
    private boolean initialized = false;
    private String playing;

    public static VunglePub getInstance() {
        return instance;
    }

    /**
     * The context is ignored in this stub, unlike Vungle, which uses it to start the SDK; here the
     * only check on init is that the app id is not empty.
     */
    public void init(Context context, String appId, String[] placementIds, final VungleInitListener listener) {
        initialized = !TextUtils.isEmpty(appId);
        placements.clear();
        playable.clear();
        if (initialized) {
            placements.addAll(Arrays.asList(placementIds));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(new IllegalArgumentException("Empty app id"));
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void addEventListeners(VungleAdEventListener... eventListeners) {
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void removeEventListeners(VungleAdEventListener... eventListeners) {
        listeners.removeAll(Arrays.asList(eventListeners));
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners.clear();
        addEventListeners(eventListeners);
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void loadAd(final String placementId) {
        final boolean available = initialized && placements.contains(placementId);
        if (available) {
            playable.add(placementId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                    listener.onAdAvailabilityUpdate(placementId, available);
                }
            }
        });
    }

    public boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    /**
     * The adConfig argument is ignored in this stub, unlike Vungle, whose AdConfig options such as
     * sound and orientation shape the ad it plays.
     */
    public void playAd(final String placementId, AdConfig adConfig) {
        if (!playable.remove(placementId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                        listener.onUnableToPlayAd(placementId, "Ad not available");
                    }
                }
            });
            return;
        }
        playing = placementId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                    listener.onAdAvailabilityUpdate(placementId, false);
                }
                for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                    listener.onAdStart(placementId);
                }
            }
        });
    }

    /**
     * Ends the ad on screen as its viewer would: watched to the end or closed early, with or
     * without a click on its call to action.
     */
    public static void finishAd(final boolean completed, final boolean clicked) {
        final String placementId = instance.playing;
        if (placementId == null) {
            return;
        }
        instance.playing = null;
        instance.handler.post(new Runnable() {
            @Override
            public void run() {
                for (VungleAdEventListener listener : new ArrayList<>(instance.listeners)) {
                    listener.onAdEnd(placementId, completed, clicked);
                }
            }
        });
    }
}
