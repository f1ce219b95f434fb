/*
 * Runs each load on a new thread and hands the resulting AdInfo to the main looper, where it is
 * stored and reported, so adInfo is written only on the main thread. show passes the stored ad to
 * the subclass's start and then drops it. Subclasses supply only getAdType and start.
 */
package com.lantano.adsmobusi2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

/**
 * A full-screen ad: loads on a thread of its own and reports onLoad on the main thread. A shown ad
 * is used up: isLoaded is false until the next load.
 */
abstract class AdsFullScreen implements LantanoAds {

    private AdConfig adConfig;
    private AdsListener listener;
    private AdInfo adInfo;

    @Override
    public void load(@NonNull AdConfig adConfig) {
        setAdConfig(adConfig);
        load();
    }

    @Override
    public void load() {
        // Captured now, so a later setAdConfig cannot change this request.
        final AdConfig config = adConfig;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AdInfo loaded = Utils.getAds(config);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // When loads overlap, the result posted last replaces earlier ones.
                        adInfo = loaded;
                        AdsLogger.INSTANCE.d("Load", getAdType(), loaded.isLoaded());
                        if (listener != null) {
                            listener.onLoad(getAdType(), loaded.isLoaded());
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void setAdConfig(@NonNull AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    @Override
    public void setListener(@NonNull AdsListener adsListener) {
        this.listener = adsListener;
    }

    @Override
    public boolean isLoaded() {
        return adInfo != null && adInfo.isLoaded();
    }

    public void show(@NonNull Activity activity) {
        if (isLoaded()) {
            start(activity, adInfo, listener);
            // Cleared after starting, so a second show before the next load does nothing.
            adInfo = null;
        }
    }

    @NonNull
    abstract AdType getAdType();

    abstract void start(@NonNull Activity activity, @NonNull AdInfo adInfo, AdsListener listener);
}
