/*
 * Adapts the Lantano banner SDK to the mediation layer for a subclass that names its network. init
 * builds an AdConfig through NoLantanoMediation from the mediation config, network id and floor,
 * creates an AdsBanner with a listener, and starts the load. Load results go to
 * notifyMediationLoad, the log and analytics, and clicks go to the delegates and analytics. The
 * banner view and the config are kept in fields, so getViewAd, isLoaded and the analytics params
 * all read the latest request, and retry just runs init again.
 */
package com.lantano.mediationlayer.mediation.lantano;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.ViewGroup;

import com.lantano.adsmobusi2.AdConfig;
import com.lantano.adsmobusi2.AdType;
import com.lantano.adsmobusi2.AdsBanner;
import com.lantano.adsmobusi2.AdsListener;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.BannerInterface;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.BannerMediation;
import com.lantano.mediationlayer.utils.Logger;

import java.util.ArrayList;
import java.util.List;

abstract class LantanoBannerMediation extends BannerMediation implements BannerInterface {

    private AdsBanner adsBanner;
    /**
     * Starts as an empty banner config so getCustomAnalyticsParams has something to read before
     * init replaces it.
     */
    private AdConfig adConfig = new AdConfig(AdType.BANNER, new ArrayList<Pair<String, String>>());

    @Nullable
    @Override
    protected ViewGroup getViewAd() {
        // Null until init runs; each init or retry replaces it with a new banner.
        return adsBanner;
    }

    @NonNull
    @Override
    protected List<Pair<String, String>> getCustomAnalyticsParams() {
        return NoLantanoMediation.INSTANCE.createCustomAnalyticsParams(adConfig);
    }

    @Override
    public void init(@NonNull Activity activity,
            @NonNull MediationAdapter.MediationAdapterListener mediationAdapterListener) {

        // The listener is set before the load starts so the onLoad callback can report to it.
        setMediationListener(mediationAdapterListener);

        // configure lantano sdk;
        adConfig = NoLantanoMediation.INSTANCE.getAdConfig(activity, getConfig(),
                getLantanoNetwork(), AdType.BANNER, getFloor());

        // instantiate ads banner & set listener;
        adsBanner = new AdsBanner(activity);
        adsBanner.setListener(new AdsListener() {
            @Override
            public void onLoad(@NonNull AdType adType, boolean loaded) {

                // Prepares a Looper for the thread that delivers this callback before the
                // notifications below run on it.
                Looper.prepare();

                notifyMediationLoad(loaded);

                // Logging and analytics run only while a listener is set; it is removed just
                // after, so only the first load result per init is logged.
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
                // do nothing.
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
        });

        // load banner;
        adsBanner.load(adConfig);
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
        // False before init has created a banner; otherwise the SDK banner decides.
        return adsBanner != null && adsBanner.isLoaded();
    }

    /**
     * Network id given to getAdConfig; NETWORK_GENERAL selects the bundle based config, and any
     * other value selects the hash based one.
     */
    protected abstract int getLantanoNetwork();
}
