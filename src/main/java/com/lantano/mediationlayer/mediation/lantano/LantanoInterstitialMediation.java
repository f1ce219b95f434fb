/*
 * Adapts the Lantano interstitial SDK to the mediation layer for a subclass that names its
 * network. init builds the AdConfig once, creates an AdsInterstitial with a listener that captures
 * that config, then loads. The callbacks feed notifyMediationLoad, the delegate show, click and
 * close notifications, and analytics. After each close the ad reloads while checkAttempts allows
 * it; otherwise the interstitial is dropped and a failed load is reported. show records the
 * caller's extra and displays only an ad that isLoaded confirms.
 */
package com.lantano.mediationlayer.mediation.lantano;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.adsmobusi2.AdConfig;
import com.lantano.adsmobusi2.AdType;
import com.lantano.adsmobusi2.AdsInterstitial;
import com.lantano.adsmobusi2.AdsListener;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.InterstitialMediation;
import com.lantano.mediationlayer.utils.Logger;

abstract class LantanoInterstitialMediation extends InterstitialMediation
        implements GeneralInterface {

    private AdsInterstitial adsInterstitial;

    @Override
    public void init(@NonNull final Activity activity,
            @NonNull MediationAdapter.MediationAdapterListener mediationAdapterListener) {

        setMediationListener(mediationAdapterListener);
        // configure lantano sdk;
        final AdConfig adConfig = NoLantanoMediation.INSTANCE.getAdConfig(activity, getConfig(),
                                                              getLantanoNetwork(), AdType.INTERSTITIAL, getFloor());

        adsInterstitial = new AdsInterstitial();
        adsInterstitial.setListener(new AdsListener() {
            @Override
            public void onLoad(@NonNull AdType adType, boolean loaded) {
                notifyMediationLoad(loaded);

                // The listener is not removed here, so reloads started from onClose also log and
                // send analytics while it stays set.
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
                // notify delegate.
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(),
                        isPremium(), getExtra());
                // notify.
                if (checkAttempts()) {
                    // reload.
                    adsInterstitial.load();
                } else {
                    // Dropping the reference makes isLoaded and show return false until init or
                    // retry creates a new interstitial.
                    adsInterstitial = null;
                    notifyMediationLoad(false);
                }
            }
        });

        adsInterstitial.load(adConfig);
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
        return adsInterstitial != null && adsInterstitial.isLoaded();
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // Stored first so the delegate and analytics calls in onShow and onClick carry this extra.
        setExtra(extra);

        boolean shown = false;
        if (isLoaded()) {
            adsInterstitial.show(activity);
            shown = true;
        }
        // True means show was called on a loaded ad, not that the SDK displayed it; false when
        // nothing is loaded, for example before init.
        return shown;
    }

    protected abstract int getLantanoNetwork();

}
