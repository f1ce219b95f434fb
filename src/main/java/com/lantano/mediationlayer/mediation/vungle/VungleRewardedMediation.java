/*
 * Connects the Vungle SDK to the rewarded-ad mediation contract. setUp stores the app and
 * placement ids, init starts the SDK through the shared VungleMediation singleton and then
 * requests an ad, and show plays that ad when the SDK reports the placement as playable. Loading
 * is reported once per init through a temporary listener, while playback events go through
 * eventListener, which show installs. setUp must run before init, because init and every SDK call
 * use the ids it stores.
 */
package com.lantano.mediationlayer.mediation.vungle;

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
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

/**
 * Rewarded video mediation backed by the Vungle SDK.
 */

public final class VungleRewardedMediation extends RewardedMediation implements GeneralInterface {

    /**
     * Vungle app id, read from the config key appId in setUp and passed to VungleMediation on each
     * init.
     */
    private String key_appId;
    /**
     * The placement this instance loads and plays. Both listeners ignore SDK events for any other
     * placement.
     */
    private String key_placementId;
    /**
     * Set once the load listener has reported, so a later availability update cannot report the
     * load a second time. It is reset just before each loadAd in init.
     */
    private boolean dispatched = false;
    /**
     * True from show until the next availability update for this placement, which eventListener
     * then skips instead of logging as a load.
     */
    private boolean skipFirstCallback = false;

    @Override
    public int getName() {
        return 1005;
    }

    @Override
    public void setUp(@NonNull final Config config) {
        super.setUp(config);
        key_appId = String.valueOf(config.get("appId"));
        key_placementId = String.valueOf(config.get("placementId"));
        // Registers the placement with the shared VungleMediation before any init uses it.
        VungleMediation.INSTANCE.setup(key_placementId);
    }

    @Override
    public void init(@NonNull final Activity activity, @NonNull final MediationAdapter.MediationAdapterListener listener) {
        // Keeps the caller's listener. The load result reaches it through notifyMediationLoad, not
        // from the inner listener passed to VungleMediation.
        setMediationListener(listener);
        VungleMediation.INSTANCE.init(activity, key_appId, new MediationAdapter.MediationAdapterListener() {
            @Override
            public void onLoad(boolean state) {
                // state is the outcome of the VungleMediation init, and an ad is requested only
                // when it is true.
                if(state){
                    // Add the listener
                    VunglePub.getInstance().addEventListeners(new VungleAdEventListener() {
                        @Override
                        public void onAdEnd(@NonNull String s, boolean b, boolean b1) {}
                        @Override
                        public void onAdStart(@NonNull String s) {}
                        @Override
                        public void onUnableToPlayAd(@NonNull String s, @NonNull String s1) {}
                        @Override
                        public void onAdAvailabilityUpdate(@NonNull String placementId, boolean isAdAvailable) {
                            // Acts on the first availability update for this placement and then
                            // unregisters itself, so it serves a single load. For example, if two
                            // updates arrive, the first reports isAdAvailable and sets dispatched,
                            // and the second is ignored.
                            if(placementId.equals(key_placementId) && !dispatched){
                                VunglePub.getInstance().removeEventListeners(this);
                                dispatched = true;
                                // Notify load
                                notifyMediationLoad(isAdAvailable);
                                //Log load event
                                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", isAdAvailable);
                                //Send the load event to Analytics
                                Analytics.INSTANCE.send(getMediation(), isAdAvailable ? AnalyticsEvent.REQUEST_SUCCESSFUL : AnalyticsEvent.REQUEST_FAILED, getExtra());
                            }
                        }
                    });
                    // Reset after the listener is registered and before loadAd, so the new
                    // listener can report the update that this request triggers.
                    dispatched = false;
                    VunglePub.getInstance().loadAd(key_placementId);
                } else {
                    // Init failed, so the load is reported as failed without asking the SDK for an
                    // ad.
                    notifyMediationLoad(false);
                    //Log load event
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", false);
                    //Send the load event to Analytics
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
                }
            }
        });
    }

    @Override
    public void retry(@NonNull final Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // Resets the shared VungleMediation before init runs again.
        VungleMediation.INSTANCE.reset();
        init(activity, listener);
    }

    @Override
    public boolean hasDependencies() {
        return VungleMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        // isAdPlayable is checked only after the SDK reports it is initialized.
        return VunglePub.getInstance().isInitialized() && VunglePub.getInstance().isAdPlayable(key_placementId);
    }

    @Override
    public boolean show(@NonNull final Activity activity, @NonNull String extra) {
        boolean shown = true;
        // Stored before the check, so every callback from this show carries this extra.
        setExtra(extra); // Set extra
        if(isLoaded()){
            // Installs eventListener before playAd, so playback events reach it from the start.
            VunglePub.getInstance().clearAndSetEventListeners(eventListener); // Set event listener
            // Set before playAd, so the next availability update for this placement is not logged
            // as a load.
            skipFirstCallback = true;
            //Show ad
            VunglePub.getInstance().playAd(key_placementId, getVungleConfig());
        } else {
            // Nothing is played, and the caller learns this only from the false return, with no
            // delegate callback.
            shown = false;
        }
        return shown;
    }

    @NonNull
    private AdConfig getVungleConfig() {
        // Playback uses the SDK's global ad config, so no per-show options are set here.
        return VunglePub.getInstance().getGlobalAdConfig();
    }

    /**
     * Receives the Vungle SDK ad events while an ad is being shown.
     */
    private final VungleAdEventListener eventListener = new VungleAdEventListener() {
        // A completed view gives only a reward callback and an incomplete one gives only a close,
        // so callers get exactly one of the two. A CTA click is reported on top of that. When the
        // placement is no longer playable, an ad is requested again.
        @Override
        public void onAdEnd(@NonNull String placementId, boolean isComplete, boolean isCTAClicked) {
            // Check return placement Id
            if(placementId.equals(key_placementId)){
                // Reward on a successful view, otherwise notify close
                if(isComplete){
                    DelegateManager.INSTANCE.notifyOnReward(getType(), getHumanReadableName(), isPremium(), getExtra());
                } else {
                    DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
                }
                if(isCTAClicked){
                    //Send click callback to Delegate
                    DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
                    //Send click event to Analytics
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
                }
                //Reload vungle ad
                if(!isLoaded()){
                    VunglePub.getInstance().loadAd(key_placementId);
                }
            }
        }

        @Override
        public void onAdStart(@NonNull String placementId) {
            // Check return placement Id
            if(placementId.equals(key_placementId)){
                //Send the show callback to Delegate
                DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
                //Send the show event to Analytics
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
            }
        }

        @Override
        public void onUnableToPlayAd(@NonNull String placementId, @NonNull String error) {

        }

        @Override
        public void onAdAvailabilityUpdate(@NonNull String placementId, boolean isAdAvailable) {
            if(placementId.equals(key_placementId)){
                // For example, after show sets the flag, the first update only clears it. The
                // update from the reload in onAdEnd is then logged and sent to Analytics as a
                // load.
                if(!skipFirstCallback){
                    //Log load event
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", isAdAvailable);
                    //Send the load event to Analytics
                    Analytics.INSTANCE.send(getMediation(), isAdAvailable ? AnalyticsEvent.REQUEST_SUCCESSFUL : AnalyticsEvent.REQUEST_FAILED, getExtra());
                } else {
                    skipFirstCallback = false;
                }
            }
        }
    };

}
