/*
 * Runs a three-entry rewarded waterfall in which the first two networks get empty keys. The load
 * is expected to fall through to the third, with failure and success events recorded in
 * BackendStandIn. A second adapter then checks that retry on an already loaded item starts that
 * network's SDK init again, which the test detects from the SDK's log output.
 */
package com.lantano.mediationlayer.mediation;

import static com.lantano.mediationlayer.Await.seen;
import static com.lantano.mediationlayer.Await.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.RewardedMediationAdapter;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.standin.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/**
 * The rewarded waterfall, in a process of its own: each network's SDK starts once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedWaterfallTest {


    @Test
    public void aNetworkThatFailsToLoadPassesTheLoadOnAndRetryStartsItsSdkAgain() throws Exception {
        BackendStandIn.start(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Empty bundle and appId values are expected to make the first two entries fail; items
        // keep config order, so indexes 0, 1 and 2 stand for networks 1008, 1005 and 1004.
        RewardedMediationAdapter adapter = NetworkAdsTest.rewarded(activity,
                NetworkAdsTest.config(1008, MediationType.REWARDED_VIDEO, "bundle", ""),
                NetworkAdsTest.config(1005, MediationType.REWARDED_VIDEO, "appId", "", "placementId", "REWARDED-1"),
                NetworkAdsTest.config(1004, MediationType.REWARDED_VIDEO, "id", "unity-game", "placementId", "rewardedVideo"));
        until(NetworkAdsTest.loaded(adapter));
        // loaded on the adapter only says that some item is ready, so these per-item checks pin
        // down which one.
        assertFalse(adapter.getItems().get(0).isLoaded());
        assertFalse(adapter.getItems().get(1).isLoaded());
        assertTrue(adapter.getItems().get(2).isLoaded());
        until(seen(BackendStandIn.REQUESTS, "\"event\":\"REQUEST_FAILED\",\"network\":1008"));
        until(seen(BackendStandIn.REQUESTS, "\"event\":\"REQUEST_FAILED\",\"network\":1005"));
        until(seen(BackendStandIn.REQUESTS, "\"event\":\"REQUEST_SUCCESSFUL\",\"network\":1004"));

        RewardedMediationAdapter ironsource = NetworkAdsTest.rewarded(activity, NetworkAdsTest.config(1017, MediationType.REWARDED_VIDEO, "appId", "is-app"));
        until(NetworkAdsTest.loaded(ironsource));
        // Clearing the log after the first load means the wait below can only be met by the init
        // that retry triggers, not by the one from init(activity).
        ShadowLog.clear();
        // The load result is ignored; the test watches the SDK's init log line instead.
        ironsource.getItems().get(0).retry(activity, new MediationAdapter.MediationAdapterListener() {
            @Override
            public void onLoad(boolean successful) {
            }
        });
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource")) {
                    if (item.msg.startsWith("init appKey=is-app")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
