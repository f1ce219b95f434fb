/*
 * Sizes itself in density-independent pixels and fetches an ad on a new thread for each load. The
 * result is published through a volatile field that the UI thread reads on attach. Each attach
 * while loaded rebuilds the content and repeats pixels and onShow. An ad that finishes loading
 * after attach stays hidden until the next attach.
 */
package com.lantano.adsmobusi2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

/**
 * A 320x50 dp banner. It loads on a thread of its own and reports onLoad there; the ad's WebView
 * is put in when the banner is attached to a window, which sends the pixels and onShow.
 */
public final class AdsBanner extends FrameLayout implements LantanoAds {

    private static final int WIDTH_DP = 320;
    private static final int HEIGHT_DP = 50;

    private AdConfig adConfig;
    private AdsListener listener;
    private volatile AdInfo adInfo;

    public AdsBanner(@NonNull Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to whole pixels: at density 1.5 the banner is 480 by 75 px, at 2.0 it is 640 by
        // 100.
        setLayoutParams(new LayoutParams(Math.round(WIDTH_DP * density), Math.round(HEIGHT_DP * density)));
    }

    @Override
    public void load(@NonNull AdConfig adConfig) {
        setAdConfig(adConfig);
        load();
    }

    @Override
    public void load() {
        // Read once here, so a setAdConfig after this call does not change the request in flight.
        final AdConfig config = adConfig;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Utils.getAds turns a failed request into an empty AdInfo, so adInfo is still set
                // and isLoaded answers false; onLoad is called on this background thread, not the
                // main one.
                adInfo = Utils.getAds(config);
                AdsLogger.INSTANCE.d("Load", AdType.BANNER, adInfo.isLoaded());
                if (listener != null) {
                    listener.onLoad(AdType.BANNER, adInfo.isLoaded());
                }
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isLoaded()) {
            // Clears the previous ad view so repeated attaches do not stack views.
            removeAllViews();
            addView(AdsFactory.createView(getContext(), adInfo,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), listener));
            Utils.sendPixels(adInfo);
            if (listener != null) {
                listener.onShow(AdType.BANNER);
            }
        }
    }
}
