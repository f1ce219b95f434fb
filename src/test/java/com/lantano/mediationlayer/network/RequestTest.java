/*
 * Checks how Request.getMediations turns the set-up JSON into Mediations: flags, random
 * percentages, per-type Config lists and placement lists. It also checks that malformed input
 * comes out as an IOException.
 */
package com.lantano.mediationlayer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.adapters.models.Mediations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void parsesTheSetUpWithPlacementsInTypeOrder() throws IOException {
        // Both interstitial entries share network 1001. The second entry's type video keeps it in
        // the interstitial list but typed VIDEO, and ecpm 1.5 comes back as the string "1.5".
        Mediations mediations = Request.getMediations("app", "v", "{\"mixed\": true, \"directMode\": true,"
                + "\"rnd\": {\"banner\": 10, \"interVideo\": 30},"
                + "\"interstitial\": [{\"network\": 1001, \"ecpm\": 1.5}, {\"network\": 1001, \"type\": \"video\"}],"
                + "\"placements\": {\"rewardedVideo\": [{\"name\": \"life\", \"campaigns\": [\"c1\"]}],"
                + " \"video\": [{\"name\": \"off\", \"active\": false}]}}");

        assertTrue(mediations.isMixed());
        assertTrue(mediations.isDirectMode());
        assertEquals(10, mediations.getRnd().getBannerRnd());
        assertEquals(30, mediations.getRnd().getInterVideoRnd());
        Config first = mediations.getMediationInterstitials().get(0);
        assertEquals(1001, first.getName());
        assertEquals(MediationType.INTERSTITIAL, first.getType());
        assertEquals("1.5", first.get("ecpm"));
        assertEquals(MediationType.VIDEO, mediations.getMediationInterstitials().get(1).getType());
        assertTrue(mediations.getMediationBanners().isEmpty());
        // The rewarded adapter reads the list at VIDEO's ordinal, the video adapter REWARDED_VIDEO's.
        assertEquals(4, mediations.getPlacements().size());
        assertEquals("life", mediations.getPlacements().get(MediationType.VIDEO.ordinal()).get(0).getName());
        assertTrue(mediations.getPlacements().get(MediationType.VIDEO.ordinal()).get(0).isActive());
        assertFalse(mediations.getPlacements().get(MediationType.REWARDED_VIDEO.ordinal()).get(0).isActive());
    }

    @Test
    public void aBrokenSetUpIsAnIOException() {
        // Three failure kinds: text that is not JSON, an entry with no network, and an unknown
        // type. Each must throw IOException rather than return.
        for (String setUp : new String[]{"not json", "{\"banner\": [{\"ecpm\": 1}]}", "{\"interstitial\": [{\"network\": 1, \"type\": \"x\"}]}"}) {
            try {
                Request.getMediations("app", "v", setUp);
                // This line is reached only if nothing was thrown; fail raises an AssertionError,
                // which is not an IOException, so the catch below does not swallow it.
                fail(setUp);
            } catch (IOException expected) {
            }
        }
    }
}
