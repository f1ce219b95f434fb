/*
 * The first init after a reset installs one fixed delegate with Chartboost and starts the SDK;
 * later calls do nothing. Format classes register their own delegate for each format with
 * setDelegate. The fixed delegate looks up the REWARDED_VIDEO delegate on every event, so a
 * delegate set or replaced after init still gets later events. Only rewarded-video callbacks are
 * forwarded, so events of other formats reach no registered delegate.
 */
package com.lantano.mediationlayer.mediation.chartboost;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.mediation.base.utils.HasDependencies;
import com.lantano.mediationlayer.utils.StringsConstants;

import java.util.HashMap;

/**
 * Shared Chartboost setup; the enum gives one instance per process. Chartboost keeps a single
 * delegate, so this one forwards each format's events to the delegate set for that format.
 */
public enum ChartboostMediation implements DependencyInterface, VersionInterface {

    INSTANCE;

    /**
     * Guards init so the SDK is started once until reset clears it.
     */
    private Boolean dispatched = false;

    /**
     * Holds one delegate per format; setting a format again replaces its delegate.
     */
    private final HashMap<MediationType, ChartboostDelegate> delegates = new HashMap<>();

    /**
     * Each callback checks for a registered rewarded delegate first, so events that arrive before
     * setDelegate are dropped instead of throwing.
     */
    private final ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didCacheRewardedVideo(String location) {
            if (rewarded() != null) {
                rewarded().didCacheRewardedVideo(location);
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            if (rewarded() != null) {
                rewarded().didFailToLoadRewardedVideo(location, error);
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            if (rewarded() != null) {
                rewarded().didDisplayRewardedVideo(location);
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            if (rewarded() != null) {
                rewarded().didClickRewardedVideo(location);
            }
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            if (rewarded() != null) {
                // The reward amount is passed on as Chartboost gives it.
                rewarded().didCompleteRewardedVideo(location, reward);
            }
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            if (rewarded() != null) {
                rewarded().didCloseRewardedVideo(location);
            }
        }
    };

    @Override
    public boolean hasDependencies() {
        return HasDependencies.INSTANCE.check(MediationNames.CHARTBOOST, "com.chartboost.sdk.Chartboost");
    }

    @Override
    @NonNull
    public String getVersion(@NonNull Context ctx) {
        // The version is a fixed string, returned only when the SDK class is present.
        return hasDependencies() ? "7.3.1" : StringsConstants.ERROR.NO_DEPENDENCIES;
    }

    public void setDelegate(@NonNull MediationType type, @NonNull ChartboostDelegate delegate) {
        delegates.put(type, delegate);
    }

    /**
     * Looked up on every callback rather than cached, which is why a delegate can be registered
     * after init.
     */
    private ChartboostDelegate rewarded() {
        return delegates.get(MediationType.REWARDED_VIDEO);
    }

    public void init(@NonNull final Activity activity, @NonNull final String appId, @NonNull final String appSignature) {
        // The flag is set before the SDK starts, so a second call made during start-up also
        // returns early.
        if (!dispatched) {
            dispatched = true;
            // The delegate is set before the SDK starts so that its earliest callbacks already
            // reach it.
            Chartboost.setDelegate(chartboostDelegate);
            Chartboost.startWithAppId(activity, appId, appSignature);
        }
    }

    /**
     * Clearing the flag lets the next init set the delegate and start the SDK again. The format
     * delegates already registered are kept.
     */
    public void reset() {
        dispatched = false;
    }
}
