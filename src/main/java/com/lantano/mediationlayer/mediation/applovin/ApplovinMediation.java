/*
 * Starts the AppLovin SDK at most once until reset, however many adapters call init, and keeps the
 * SDK object for them to use. The first init stores its listener, sets the flag before starting
 * the SDK, and reports the SDK's enabled state once initialization completes. Each later init
 * reports true at once on the caller's own listener, even while the first start is still under
 * way. getVersion gives the fixed version text only when hasDependencies finds the SDK classes.
 */
package com.lantano.mediationlayer.mediation.applovin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.mediation.base.utils.HasDependencies;
import com.lantano.mediationlayer.utils.StringsConstants;

/**
 * Shared AppLovin setup; the enum gives one instance per process.
 */
public enum ApplovinMediation implements DependencyInterface, VersionInterface {

    INSTANCE;

    /**
     * Boxed flag that only reset clears; after reset, the next init starts the SDK again with that
     * call's key and listener.
     */
    private Boolean dispatched = false;

    private AppLovinSdk appLovinSdk;

    /**
     * Only the first caller's listener is kept; later callers get onLoad on their own listener.
     */
    MediationAdapter.MediationAdapterListener listener;

    @Override
    public boolean hasDependencies() {
        return HasDependencies.INSTANCE.check(MediationNames.APPLOVIN,
                "com.applovin.sdk.AppLovinSdk", "com.applovin.adview.AppLovinIncentivizedInterstitial");
    }

    @Override
    @NonNull
    public String getVersion(@NonNull Context ctx) {
        return hasDependencies() ? "9.4.2" : StringsConstants.ERROR.NO_DEPENDENCIES;
    }

    public void init(@NonNull final Activity activity, @NonNull final String key, @NonNull final MediationAdapter.MediationAdapterListener listener) {
        if (!dispatched) {
            this.listener = listener;
            // Set before the SDK call, so any init arriving while the start is pending takes the
            // else branch instead of starting a second time.
            dispatched = true;

            appLovinSdk = AppLovinSdk.getInstance(key, new AppLovinSdkSettings(), activity.getApplicationContext());
            appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                    // An SDK key the SDK does not accept leaves it disabled.
                    ApplovinMediation.this.listener.onLoad(appLovinSdk.isEnabled());
                }
            });
        } else {
            // Does not wait for or look at the first start, so this caller hears true even if the
            // SDK ends up disabled.
            listener.onLoad(true);
        }
    }

    @NonNull
    public AppLovinSdk getAppLovinSdk() {
        // Null until the first init has run, and left as it is by reset.
        return appLovinSdk;
    }

    public void reset() {
        dispatched = false;
    }
}
