/*
 * Loads and shows Chartboost rewarded videos at the "Default" location through the shared
 * ChartboostMediation instance. setUp must run before init, because init passes the app id and
 * signature read there. init registers this class's delegate, starts the SDK, caches a video and
 * arms a timer that reports a failed load if no cache callback arrives within
 * DEFAULT_MEDIATION_TIMEOUT. Load results go to the adapter listener through notifyMediationLoad,
 * and show, click, close and reward events go to DelegateManager and Analytics.
 */
package com.lantano.mediationlayer.mediation.chartboost;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.RewardedMediation;
import com.lantano.mediationlayer.utils.Logger;

/**
 * A {@link RewardedMediation} subclass implementation for Chartboost.
 */
final public class ChartboostRewardedMediation extends RewardedMediation implements GeneralInterface {

    /**
     * keys needed by Chartboost.
     */
    private String key_appId, key_appSignature;

    /**
     * flag to know if a delegate was called.
     */
    private boolean delegateDispatched = false;

    @Override
    public int getName() {
        return 1007;
    }

    @Override
    public void setUp(@NonNull final Config config) {
        super.setUp(config);
        key_appId = String.valueOf(config.get("appId"));
        key_appSignature = String.valueOf(config.get("appSignature"));
    }

    /* The reward is set when user watches the video until the end. */
    @Override
    public void init(@NonNull final Activity activity, @NonNull final MediationAdapter.MediationAdapterListener mediationAdapterListener) {
        // The listener is stored first so that a cache callback arriving during init can already
        // reach it.
        setMediationListener(mediationAdapterListener);
        // The delegate is registered before init so the SDK's rewarded callbacks are routed to
        // this instance.
        ChartboostMediation.INSTANCE.setDelegate(MediationType.REWARDED_VIDEO, chartboostDelegate);
        ChartboostMediation.INSTANCE.init(activity, key_appId, key_appSignature);
        // The timer runs on the main looper whatever thread init is called from, and it reports
        // failure only when neither cache callback has set delegateDispatched within the timeout.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!delegateDispatched) {
                    // Setting the flag here keeps a second timer run, or a later check, from
                    // reporting the same load twice.
                    delegateDispatched = true;
                    notifyMediationLoad(false);
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), (isPremium() ? " premium" : ""), false);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
                }
            }
        }, DEFAULT_MEDIATION_TIMEOUT);
        // The location string must match the one used in isLoaded and show, or the cached video is
        // not found.
        Chartboost.cacheRewardedVideo("Default");
    }

    @Override
    public void retry(@NonNull final Activity activity, @NonNull final MediationAdapter.MediationAdapterListener mediationAdapterListener) {
        // Clearing the flag lets the timer armed by the new init report a timeout again.
        delegateDispatched = false;
        // The shared Chartboost state is reset so that init runs its setup again instead of
        // keeping the previous attempt's state.
        ChartboostMediation.INSTANCE.reset();
        init(activity, mediationAdapterListener);
    }

    @Override
    public boolean hasDependencies() {
        return ChartboostMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        return Chartboost.hasRewardedVideo("Default");
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // The extra is stored before showing, so the show, click and close callbacks report this
        // call's extra.
        setExtra(extra);
        boolean displayed = false;
        if(isLoaded()) {
            // The flag is cleared so that a completion from an earlier video cannot turn this
            // close into a reward.
            userRewarded = false;
            Chartboost.showRewardedVideo("Default");
            displayed = true;
        }
        // Returns false without showing anything when no video is cached.
        return displayed;
    }

    private final ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didCacheRewardedVideo(String location) {
            delegateDispatched = true;
            notifyMediationLoad(true);
            Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), (isPremium() ? " premium" : ""), true);
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            delegateDispatched = true;
            notifyMediationLoad(false);
            Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), (isPremium() ? " premium" : ""), false);
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            // Exactly one of reward or close is reported, chosen by whether
            // didCompleteRewardedVideo ran after the last show.
            if (userRewarded) {
                DelegateManager.INSTANCE.notifyOnReward(getType(), getHumanReadableName(), isPremium(), getExtra());
            } else {
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            // Completion only records the reward; it is reported when the video closes.
            userRewarded = true;
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
        }
    };
}
