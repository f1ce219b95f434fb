/*
 * Connects the Unity Ads SDK to the rewarded-ad mediation flow. setUp reads the app id and
 * placement id from the config and registers this adapter with the shared UnityAdsMediation
 * singleton. init and retry hand SDK start-up to that singleton, and show plays the placement only
 * when isLoaded passes. One SDK listener, set just before each show, turns SDK callbacks into
 * delegate notifications and analytics events. setUp must run before init, isLoaded or show,
 * because those use the ids it stores.
 */
package com.lantano.mediationlayer.mediation.unityads;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.RewardedMediation;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.PreConditions;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public final class UnityAdsRewardedMediation extends RewardedMediation implements GeneralInterface {
    private String key_appId;
    private String key_placement_id;

    /**
     * The ready and error handlers check the placement id, so callbacks about other placements
     * never change this adapter's load result.
     */
    private final IUnityAdsExtendedListener unityAdsExtendedListener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsClick(String zone) {
            DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldPlacementState, UnityAds.PlacementState newPlacementState) {}

        @Override
        public void onUnityAdsReady(String zoneId) {
            if (zoneId.equals(key_placement_id)) {
                notifyMediationLoad(true);

                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", true);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
            }
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
            DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {
            // Only a COMPLETED finish sends a reward. Any other finish state sends a close
            // instead, so this handler reports one or the other for each playback, never both.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                DelegateManager.INSTANCE.notifyOnReward(getType(), getHumanReadableName(), isPremium(), getExtra());
            } else {
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String zoneId) {
            if (zoneId.equals(key_placement_id)) {
                notifyMediationLoad(false);

                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", false);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
            }
        }
    };

    @Override
    public int getName() {
        return 1004;
    }

    @Override
    public void setUp(@NonNull Config config) {
        super.setUp(config);

        // If get returns null, String.valueOf gives the text "null". That text is not empty, so
        // the empty check in isLoaded would not catch it.
        key_appId = String.valueOf(config.get("id"));
        key_placement_id = String.valueOf(config.get("placementId"));

        UnityAdsMediation.INSTANCE.setup(getType(), this, key_placement_id);
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        setMediationListener(listener);
        UnityAdsMediation.INSTANCE.init(activity, key_appId, key_placement_id, isPremium(), getExtra(), listener);
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // The shared singleton is reset first, so retry then follows the same init path as a first
        // start.
        UnityAdsMediation.INSTANCE.reset();
        init(activity, listener);
    }

    @Override
    public boolean hasDependencies() {
        return UnityAdsMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        // The id check runs first, so the SDK is never asked about an empty or null placement.
        return !PreConditions.isEmptyOrNull(key_placement_id) && UnityAds.isReady(key_placement_id);
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // The extra is stored before showing, so every callback from this playback reports it
        // through getExtra().
        setExtra(extra);
        boolean isLoaded = isLoaded();

        if (isLoaded) {
            // The listener is set right before show, so the start, click and finish callbacks of
            // this playback reach this adapter. If the ad is not ready, nothing is shown and false
            // is returned.
            UnityAds.setListener(unityAdsExtendedListener);
            UnityAds.show(activity, key_placement_id);
        }

        return isLoaded;
    }

}
