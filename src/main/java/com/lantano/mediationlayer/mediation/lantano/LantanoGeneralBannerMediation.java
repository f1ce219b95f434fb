/*
 * Fixes the banner variant to the general network: its reported name and the network given to the
 * base class are both NETWORK_GENERAL.
 */
package com.lantano.mediationlayer.mediation.lantano;

public final class LantanoGeneralBannerMediation extends LantanoBannerMediation {

    @Override
    public int getName() {
        return NoLantanoMediation.NETWORK_GENERAL;
    }

    @Override
    protected int getLantanoNetwork() {
        return NoLantanoMediation.NETWORK_GENERAL;
    }
}
