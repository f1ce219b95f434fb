/*
 * Adapts IronSource rewarded video to the mediation layer. Load results come from
 * onRewardedVideoAvailabilityChanged rather than from an explicit load call, so init ignores the
 * shared singleton's onLoad answer. show clears userRewarded and onRewardedVideoAdRewarded sets
 * it. On close, that flag decides whether the delegates hear about a reward or a plain close.
 * pause and resume forward the activity stored by init to the SDK.
 */
package com.lantano.mediationlayer.mediation.ironsource;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.RewardedMediation;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.PreConditions;

public class IronsourceRewardedMediation extends RewardedMediation implements GeneralInterface {

    private String key_appId;
    private boolean dispatched = false;
    private boolean skipFirstCallback = false;

    private Activity activity = null;
    private final RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            // Opening the video counts as the show event here, sending SHOW analytics with the
            // current extra.
            DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Each close sends exactly one of reward or close. For example, if the rewarded
            // callback fires, the flag is true and only notifyOnReward is sent. If the user leaves
            // early, the flag stays false from show and notifyOnClose is sent.
            if (userRewarded) {
                DelegateManager.INSTANCE.notifyOnReward(getType(), getHumanReadableName(), isPremium(), getExtra());
            } else {
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
            }
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Every availability change reports a load result, so a drop to unavailable after a
            // successful load also reaches the mediation listener as a failure.
            if (available) {
                IronsourceRewardedMediation.this.notifyMediationLoad(true);

                Logger.INSTANCE.d("Load:", getType(),
                        getHumanReadableName(), isPremium() ? " premium" : "", true);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
            } else {
                IronsourceRewardedMediation.this.notifyMediationLoad(false);

                Logger.INSTANCE.d("Load:", getType(),
                        getHumanReadableName(), isPremium() ? " premium" : "", false);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
        }

        @Override
        public void onRewardedVideoAdEnded() {
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // Only records the reward; it is reported to the delegates when the video closes.
            userRewarded = true;
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
        }
    };


    @Override
    public boolean hasDependencies() {
        return IronsourceMediation.INSTANCE.hasDependencies();
    }

    @Override
    public void setUp(@NonNull Config config) {
        super.setUp(config);
        // key_appId holds the string form of the configured appId, used by init and by isLoaded.
        this.key_appId = String.valueOf(config.get(IronsourceMediation.KEY_APP_ID));
    }

    @Override
    public boolean isLoaded() {
        // Requires a non-empty app id and a video the SDK reports as available.
        return !PreConditions.isEmptyOrNull(key_appId) && IronSource.isRewardedVideoAvailable();
    }

    @Override
    public int getName() {
        return 1017;
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // Stored first so the availability callbacks can report load results through
        // notifyMediationLoad.
        this.setMediationListener(listener);

        this.activity = activity;
        // The completion callback is left empty because availability changes from the SDK serve as
        // the load signal.
        IronsourceMediation.INSTANCE.init(activity, this.key_appId, new MediationAdapter.MediationAdapterListener() {
            @Override
            public void onLoad(boolean load) {
          }
        });
        // On a first init call from the main thread, the SDK setup runs later in the AsyncTask's
        // post-execute step, so this listener is registered before the SDK starts.
        IronSource.setRewardedVideoListener(rewardedVideoListener);
    }

    @Override
    public void pause() {
        super.pause();

        // Uses the activity saved by init; it is null if init has not run.
        IronSource.onPause(activity);
    }

    @Override
    public void resume() {
        super.resume();

        IronSource.onResume(activity);
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // Clearing the shared flag forces the next init to run the full SDK setup again.
        IronsourceMediation.INSTANCE.reset();
        this.init(activity, listener);
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        boolean show = false;
        this.setExtra(extra);
        if (this.isLoaded()) {
            // Reset for each show so a reward from an earlier video cannot turn this close into a
            // reward.
            userRewarded = false;
            IronSource.setRewardedVideoListener(rewardedVideoListener);
            IronSource.showRewardedVideo();
            show = true;
        }
        // true only means the SDK was asked to show; the outcome comes through
        // rewardedVideoListener.
        return show;
    }
}
