/*
 * Checks two rules that need no ad network or server. The first is how an interstitial mediation
 * counts attempts and reads premium_format. The second is how DelegateManager turns one reward
 * notification into listener callbacks. The listener added to the process-wide
 * DelegateManager.INSTANCE is cleared after each test so it cannot leak into the next.
 */
package com.lantano.mediationlayer.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.adapters.models.Info;
import com.lantano.mediationlayer.delegates.LantanoMediationListener;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.extras.InterstitialMediationNoOp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediationRulesTest {

    @After
    public void tearDown() {
        DelegateManager.INSTANCE.clearListener();
    }

    /**
     * Settings go in as strings, and setUp reads max_attempts and premium_format from them;
     * network 1001 and type INTERSTITIAL fill the other Config fields.
     */
    private static InterstitialMediationNoOp mediation(String maxAttempts, String premium) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("max_attempts", maxAttempts);
        values.put("premium_format", premium);
        InterstitialMediationNoOp mediation = new InterstitialMediationNoOp();
        mediation.setUp(new Config(1001, MediationType.INTERSTITIAL, values));
        return mediation;
    }

    @Test
    public void attemptsRunOutAtTheMaximumUnlessItIsZero() {
        // Expected trace for a limit of 2: true, true, then false once the limit is spent.
        InterstitialMediationNoOp two = mediation("2", "false");
        assertTrue(two.checkAttempts());
        assertTrue(two.checkAttempts());
        assertFalse(two.checkAttempts());
        // A limit of 0 is expected to mean no limit, so five calls in a row all pass; the
        // premium_format values true and false are then checked on the same two objects.
        InterstitialMediationNoOp unlimited = mediation("0", "true");
        for (int i = 0; i < 5; i++) {
            assertTrue(unlimited.checkAttempts());
        }
        assertTrue(unlimited.isPremium());
        assertFalse(two.isPremium());
    }

    @Test
    public void aRewardIsReportedAsCloseThenReward() {
        final List<String> events = new ArrayList<>();
        DelegateManager.INSTANCE.addListener(new LantanoMediationListener() {
            public void onInit(boolean state) {
            }

            public void onMediationTypeLoad(MediationType type) {
            }

            public void onError(String description, MediationType type, String extra) {
            }

            public void onClose(MediationType type, String adapterId, String name) {
                events.add("close " + adapterId + " " + name);
            }

            public void onClick(MediationType type, String adapterId, String name) {
            }

            public void onShow(MediationType type, String adapterId, String extra, Info info) {
            }

            public void onReward(MediationType type, String adapterId, String extra) {
                events.add("reward " + adapterId + " " + extra);
            }
        });
        // The expected string fixes both the order, close before reward, and that the close
        // callback carries the placement text as its name.
        DelegateManager.INSTANCE.notifyOnReward(MediationType.REWARDED_VIDEO, "Vungle", false, "life");
        assertEquals("[close Vungle life, reward Vungle life]", events.toString());
    }
}
