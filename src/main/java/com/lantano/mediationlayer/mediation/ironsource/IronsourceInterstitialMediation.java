/*
 * Adapts the IronSource interstitial SDK to the mediation layer. setUp reads the app id from
 * Config. init then registers interstitialListener and asks the shared IronsourceMediation
 * singleton to initialize the SDK, requesting an interstitial once that singleton reports
 * onLoad(true). SDK callbacks are turned into load results for the mediation listener, delegate
 * notifications and analytics events. Closing an ad requests the next one, so loading repeats
 * without another init. pause and resume use the activity stored by init, so init has to run
 * first.
 */
package com.lantano.mediationlayer.mediation.ironsource;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.InterstitialMediation;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.PreConditions;

public class IronsourceInterstitialMediation extends InterstitialMediation implements GeneralInterface {

    private String key_appId;
    private boolean dispatched = false;
    private boolean skipFirstCallback = false;

    private Activity activity = null;
    /**
     * One listener instance serves every request; it is registered in init and again just before
     * each show, so this adapter receives the callbacks for the ad it displays.
     */
    private final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            Log.v("IRONSOURCE","ready");
            // A ready ad reports a successful load to the listener stored by init, then logs it
            // and sends REQUEST_SUCCESSFUL with the current extra.
            IronsourceInterstitialMediation.this.notifyMediationLoad(true);

            Logger.INSTANCE.d("Load:", getType(),
                    getHumanReadableName(), isPremium() ? " premium" : "", true);
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            // Mirror of the ready case: the load result is false and the analytics event is
            // REQUEST_FAILED.
            IronsourceInterstitialMediation.this.notifyMediationLoad(false);

            Logger.INSTANCE.d("Load:", getType(),
                    getHumanReadableName(), isPremium() ? " premium" : "", false);
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
        }

        @Override
        public void onInterstitialAdOpened() {
        }

        @Override
        public void onInterstitialAdClosed() {
            DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
            // Requesting a fresh interstitial right after close keeps one buffered, so the next
            // show can pass isLoaded without calling init again.
            IronSource.loadInterstitial();
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        }

        @Override
        public void onInterstitialAdClicked() {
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
        // key_appId holds the string form of the configured appId; init hands it to the shared SDK
        // setup and isLoaded checks it.
        this.key_appId = String.valueOf(config.get(IronsourceMediation.KEY_APP_ID));
    }

    @Override
    public boolean isLoaded() {
        // Both checks must pass: a null or empty app id means setUp gave nothing usable, and the
        // SDK check confirms an ad is actually cached.
        return !PreConditions.isEmptyOrNull(key_appId) && IronSource.isInterstitialReady();
    }

    @Override
    public int getName() {
        return 1017;
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // The mediation listener is stored before any SDK work so that notifyMediationLoad calls
        // from interstitialListener have a target.
        this.setMediationListener(listener);

        // Kept for pause and resume, which pass it to the SDK; until init runs it is null.
        this.activity=activity;
        IronSource.setInterstitialListener(this.interstitialListener);
        // The shared init runs SDK setup only on its first call and answers onLoad(true) at once
        // on later calls, so every init of this adapter still leads to a loadInterstitial request.
        IronsourceMediation.INSTANCE.init(activity, this.key_appId, new MediationAdapter.MediationAdapterListener() {
            @Override
            public void onLoad(boolean load) {
                if (load) {
                    Log.v("IRONSOURCE","carga");
                    IronSource.loadInterstitial();
                }
            }
        });
    }

    @Override
    public void pause() {
        super.pause();

        IronSource.onPause(activity);
    }

    @Override
    public void resume() {
        super.resume();

        IronSource.onResume(activity);
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // Clearing the shared dispatched flag makes the following init run full SDK initialization
        // again instead of only answering onLoad(true).
        IronsourceMediation.INSTANCE.reset();
        this.init(activity, listener);
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        boolean show = false;
        // extra is stored before the readiness check so the show, click and close callbacks for
        // this ad report it.
        this.setExtra(extra);
        if (this.isLoaded()) {
            IronSource.setInterstitialListener(interstitialListener);
            IronSource.showInterstitial();
            show = true;
        }
        // true means only that a show was requested; whether it displayed arrives later through
        // interstitialListener.
        return show;
    }
}
