/*
 * Adapts the Lantano video SDK to the mediation layer for a subclass that names its network. init
 * builds the AdConfig, creates an AdsVideo, then loads. The video's listener reports the load
 * result, the delegate show, click and close events, and analytics. Only the first load result per
 * init is logged, because the listener is removed after it. Every close starts a new load without
 * any attempt limit. show records the extra and displays the video only when isLoaded is true.
 */
package com.lantano.mediationlayer.mediation.lantano;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.adsmobusi2.AdConfig;
import com.lantano.adsmobusi2.AdType;
import com.lantano.adsmobusi2.AdsListener;
import com.lantano.adsmobusi2.AdsVideo;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.VideoMediation;
import com.lantano.mediationlayer.utils.Logger;

abstract class LantanoVideoMediation extends VideoMediation implements GeneralInterface {

    private AdsVideo adsVideo;

    @Override
    public void init(@NonNull Activity activity,
            @NonNull MediationAdapter.MediationAdapterListener mediationAdapterListener) {

        setMediationListener(mediationAdapterListener);
        // configure lantano sdk;
        final AdConfig adConfig = NoLantanoMediation.INSTANCE.getAdConfig(activity, getConfig(),
                                                              getLantanoNetwork(), AdType.VIDEO, getFloor());

        // instantiate ads video & set listener;
        adsVideo = new AdsVideo();
        adsVideo.setListener(new AdsListener() {
            @Override
            public void onLoad(@NonNull AdType adType, boolean loaded) {
                notifyMediationLoad(loaded);

                // Skipped once the listener has been removed, so a load result after a reload from
                // onClose still reaches notifyMediationLoad but is not logged.
                if (hasMediationListener()) {
                    // Log.
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(),
                            (isPremium()) ? " premium" : "", loaded);
                    // analytics.
                    Analytics.INSTANCE.send(getMediation(),
                            (loaded) 
                                    ? AnalyticsEvent.REQUEST_SUCCESSFUL 
                                    : AnalyticsEvent.REQUEST_FAILED, 
                            getExtra(), NoLantanoMediation.INSTANCE.createCustomAnalyticsParams(adConfig));
                }

                removeMediationListener();
            }

            @Override
            public void onShow(@NonNull AdType adType) {
                // notify delegate.
                DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(),
                        isPremium(), getExtra());
                // analytics.
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra(),
                        NoLantanoMediation.INSTANCE.createCustomAnalyticsParams(adConfig));
            }

            @Override
            public void onClick(@NonNull AdType adType) {
                // notify delegate.
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(),
                        isPremium(), getExtra());
                // analytics.
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra(),
                        NoLantanoMediation.INSTANCE.createCustomAnalyticsParams(adConfig));
            }

            @Override
            public void onClose(@NonNull AdType adType) {
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(),
                        isPremium(), getExtra());
                // Starts a new load on the same AdsVideo after every close, with no attempt check.
                adsVideo.load();
            }
        });

        // load video;
        adsVideo.load(adConfig);
    }

    @Override
    public void retry(@NonNull Activity activity,
            @NonNull MediationAdapter.MediationAdapterListener mediationAdapterListener) {
        // restart process;
        init(activity, mediationAdapterListener);
    }

    @Override
    public boolean hasDependencies() {
        return NoLantanoMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        // False before init has created the video.
        return adsVideo != null && adsVideo.isLoaded();
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // Set before showing so onShow and onClick report this extra to delegates and analytics.
        setExtra(extra);
        
        boolean shown = false;
        if (isLoaded()) {
            adsVideo.show(activity);
            shown = true;
        }
        // True only when show was called on a loaded video.
        return shown;
    }

    /**
     * Network id passed to getAdConfig; NETWORK_GENERAL picks the bundle based config, and other
     * values pick the hash based one.
     */
    protected abstract int getLantanoNetwork();
}
