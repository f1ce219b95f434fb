/*
 * Forwards each received value to ChartboostIntegration.handleValue together with the owning
 * integration, and it does not pass the key on.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.OnValueReceivedListener;

class ValueListener implements OnValueReceivedListener {

    private ChartboostIntegration owner;

    ValueListener(ChartboostIntegration owner_) {
        owner = owner_;
    }

    @Override
    public void onValueReceived(String key, String value) {
        ChartboostIntegration.handleValue(owner, value);
    }
}
