/*
 * Keeps per-placement Unity Ads state in five maps keyed by placement id. setup records the type
 * and mediation, and init records the premium flag, extra and listener, starts the SDK at most
 * once, then requests a load. The SDK's ready and error callbacks both end in notifyLoad, which
 * reports only when both setup and init have run for that placement. If setup has not run by the
 * time the SDK answers, that result is dropped.
 */
package com.lantano.mediationlayer.mediation.unityads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.mediation.base.Mediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.mediation.base.utils.HasDependencies;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.StringsConstants;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;

/**
 * Shared Unity Ads setup; the enum gives one instance per process. Until an adapter shows and
 * sets its own listener, this one receives the SDK's ready and error events and reports each load
 * to the adapter registered for that placement.
 */
public enum UnityAdsMediation implements DependencyInterface, VersionInterface {

    INSTANCE;

    /**
     * Guards init so the SDK is started once until reset clears it.
     */
    private Boolean dispatched = false;

    /**
     * The maps are keyed by placement id; a repeated id overwrites its earlier entry and nothing
     * ever removes one.
     */
    private final HashMap<String, Mediation> mediations = new HashMap<>();
    private final HashMap<String, MediationType> types = new HashMap<>();
    private final HashMap<String, Boolean> premiums = new HashMap<>();
    private final HashMap<String, String> extras = new HashMap<>();
    private final HashMap<String, MediationAdapter.MediationAdapterListener> listeners = new HashMap<>();

    private final IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            // A ready placement counts as a successful load.
            notifyLoad(placementId, true);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
            // Any SDK error for the placement is reported as a failed load.
            notifyLoad(placementId, false);
        }
    };

    @Override
    public boolean hasDependencies() {
        // Delegates to HasDependencies with the SDK's entry class name, so the answer depends on
        // that class being on the classpath.
        return HasDependencies.INSTANCE.check(MediationNames.UNITYADS, "com.unity3d.ads.UnityAds");
    }

    @Override
    @NonNull
    public String getVersion(@NonNull Context ctx) {
        // The version is a fixed string, not read from the SDK.
        return hasDependencies() ? "3.0.0" : StringsConstants.ERROR.NO_DEPENDENCIES;
    }

    /**
     * Must run for a placement before its load result arrives, or notifyLoad cannot find the
     * mediation and drops the event.
     */
    public void setup(@NonNull MediationType type, @NonNull Mediation mediation, @NonNull String placementId) {
        types.put(placementId, type);
        mediations.put(placementId, mediation);
    }

    public void init(@NonNull final Activity activity, @NonNull final String appId, @NonNull final String placementId,
                     boolean premium, @NonNull String extra, @NonNull final MediationAdapter.MediationAdapterListener listener) {
        premiums.put(placementId, premium);
        extras.put(placementId, extra);
        listeners.put(placementId, listener);

        // Only the first init after start-up or reset initializes the SDK; later placements reuse
        // it and just request their load.
        if (!dispatched) {
            dispatched = true;
            UnityAds.initialize(activity, appId, unityAdsListener);
        }
        // A load is requested on every call, including the first, straight after initialize.
        UnityAds.load(placementId);
    }

    private void notifyLoad(String placementId, boolean load) {
        MediationAdapter.MediationAdapterListener listener = listeners.get(placementId);
        Mediation mediation = mediations.get(placementId);
        // An id missing from either map is ignored silently, so events for placements this class
        // never set up produce nothing.
        if (listener != null && mediation != null) {
            listener.onLoad(load);

            // Unboxing premiums.get cannot hit null here: a listener entry exists only because
            // init also stored the premium flag.
            Logger.INSTANCE.d(StringsConstants.DEBUG.LOAD, types.get(placementId),
                    MediationNames.convertMediationIntToStringName(mediation.getName()),
                    premiums.get(placementId) ? " premium" : "", load);
            // Analytics receives the same extra string that init stored for this placement.
            Analytics.INSTANCE.send(mediation, load ? AnalyticsEvent.REQUEST_SUCCESSFUL : AnalyticsEvent.REQUEST_FAILED,
                    extras.get(placementId));
        }
    }

    /**
     * Clears only the init guard; the placement maps keep their entries, so the next init starts
     * the SDK again with them still registered.
     */
    public void reset() {
        dispatched = false;
    }
}
