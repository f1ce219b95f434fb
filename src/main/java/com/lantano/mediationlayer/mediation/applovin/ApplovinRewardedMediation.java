/*
 * Runs a rewarded video through the AppLovin SDK and reports its life cycle to the mediation
 * layer. setUp must come first so the key is read from the config. init then starts the shared
 * ApplovinMediation with that key and, on success, creates an incentivized interstitial and
 * preloads it. Load results go to the mediation listener, Logger and Analytics, while show, click,
 * reward and close go to DelegateManager. After each ad is hidden the next one is preloaded, so
 * one instance serves repeated shows.
 */
package com.lantano.mediationlayer.mediation.applovin;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.RewardedMediation;
import com.lantano.mediationlayer.utils.Logger;

import java.util.Map;

public final class ApplovinRewardedMediation extends RewardedMediation implements GeneralInterface {

    private AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial;

    private String key_keyId;

    @Override
    public int getName() {
        return 1008;
    }

    @Override
    public void setUp(@NonNull Config config) {
        super.setUp(config);
        // Stored as text via String.valueOf and passed to ApplovinMediation.init, so it must be
        // set before init runs.
        key_keyId = String.valueOf(config.get("bundle"));
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // Stored first so that notifyMediationLoad in the callbacks below reaches this listener.
        setMediationListener(listener);
        ApplovinMediation.INSTANCE.init(activity, key_keyId, new MediationAdapter.MediationAdapterListener() {
            @Override
            public void onLoad(boolean bool) {
                // On success the load result is not reported yet; it arrives later through
                // appLovinAdLoadListener once the preload finishes.
                if (bool)
                    createRewarded();
                else {
                    notifyMediationLoad(bool);
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium()? " premium" : "", bool);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
                }

            }
        });
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // Follows the same path as init, so a successful retry also creates a fresh interstitial.
        ApplovinMediation.INSTANCE.reset();
        init(activity, listener);
    }

    private void createRewarded() {
        // A new interstitial replaces any earlier one on every successful init, so isLoaded
        // reflects only the newest instance.
        appLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(ApplovinMediation.INSTANCE.getAppLovinSdk());
        loadRewarded();
    }

    private void loadRewarded() {
        appLovinIncentivizedInterstitial.preload(appLovinAdLoadListener);
    }

    @Override
    public boolean hasDependencies() {
        return ApplovinMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        // Returns false before the first successful init, while the field is still null, so show
        // can be called at any time without a null check.
        return appLovinIncentivizedInterstitial != null && appLovinIncentivizedInterstitial.isAdReadyToDisplay();
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // The extra is stored even when no ad is ready, so later callbacks and analytics report
        // the extra of the last show call.
        setExtra(extra);
        if (isLoaded()) {
            appLovinIncentivizedInterstitial.show(activity, adRewardListener, adVideoPlaybackListener, adDisplayListener, adClickListener);
            return true;
        }
        return false;
    }

    /**
     * Both outcomes follow the same order: tell the mediation listener, log, then send a request
     * event to Analytics.
     */
    private final AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            notifyMediationLoad(true);
            Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", true);
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            notifyMediationLoad(false);
            Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium()? " premium": "", false);
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
        }
    };

    private final AppLovinAdRewardListener adRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {

        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map map) {

        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {

        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {

        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

        }
    };

    private final AppLovinAdVideoPlaybackListener adVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            // A fully watched video triggers notifyOnReward, which itself sends the close event
            // first; a partial view sends only the close. Either way, each playback end yields
            // exactly one close.
            if (fullyWatched)
                DelegateManager.INSTANCE.notifyOnReward(getType(), getHumanReadableName(), isPremium(), getExtra());
            else
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
        }
    };

    private final AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // Preloading on hide makes the next ad ready for a later show without another init;
            // the result again arrives through appLovinAdLoadListener.
            loadRewarded();
        }
    };

    private final AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
        }
    };
}
