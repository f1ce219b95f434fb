/*
 * Collects Vungle placement ids from the adapters and starts the Vungle SDK once with all of them,
 * sharing that start among every adapter until reset. setup must run for each placement before the
 * first init, because init sends the set as it stands at that moment; ids added later are stored
 * but not sent unless reset clears the flag and init runs again. The first init keeps its listener
 * and passes on the SDK's success or failure; later calls hear true at once.
 */
package com.lantano.mediationlayer.mediation.vungle;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.mediation.base.utils.HasDependencies;
import com.lantano.mediationlayer.utils.StringsConstants;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Shared Vungle setup; the enum gives one instance per process. Vungle is started with every
 * placement the adapters registered through setup.
 */
public enum VungleMediation implements DependencyInterface, VersionInterface {

    INSTANCE;

    private Boolean dispatched = false;

    /**
     * Linked set: a duplicate id is kept once, and ids go out in the order first added, so
     * setup("a"), setup("b"), setup("a") sends [a, b].
     */
    private final Set<String> placements = new LinkedHashSet<>();

    /**
     * Only the first caller's listener is kept; later callers get onLoad on their own listener.
     */
    MediationAdapter.MediationAdapterListener listener;

    @Override
    public boolean hasDependencies() {
        return HasDependencies.INSTANCE.check(MediationNames.VUNGLE, "com.vungle.publisher.VunglePub");
    }

    @Override
    @NonNull
    public String getVersion(@NonNull Context ctx) {
        return hasDependencies() ? "5.3.2" : StringsConstants.ERROR.NO_DEPENDENCIES;
    }

    public void setup(@NonNull String placementId) {
        placements.add(placementId);
    }

    public void init(@NonNull final Activity activity, @NonNull final String appId, @NonNull final MediationAdapter.MediationAdapterListener listener) {
        if (!dispatched) {
            this.listener = listener;
            dispatched = true;

            VunglePub.getInstance().init(activity.getApplicationContext(), appId,
                    placements.toArray(new String[placements.size()]), new VungleInitListener() {
                @Override
                public void onSuccess() {
                    VungleMediation.this.listener.onLoad(true);
                }

                @Override
                public void onFailure(Throwable error) {
                    VungleMediation.this.listener.onLoad(false);
                }
            });
        } else {
            // Success is reported without waiting for the first start, which may still fail.
            listener.onLoad(true);
        }
    }

    public void reset() {
        // Placements are kept, so a later init sends the ones already registered plus any added
        // since.
        dispatched = false;
    }
}
