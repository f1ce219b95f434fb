// Stand-in for the Vungle SDK, which is not available here: only the members this project calls.
package com.vungle.publisher;

import android.support.annotation.NonNull;

public interface VungleAdEventListener {
    void onAdEnd(@NonNull String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdStart(@NonNull String placementId);

    void onUnableToPlayAd(@NonNull String placementId, @NonNull String reason);

    void onAdAvailabilityUpdate(@NonNull String placementId, boolean isAdAvailable);
}
