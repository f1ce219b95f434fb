/*
 * Fixes the banner variant to the custom network: its reported name and the network given to the
 * base class are both NETWORK_CUSTOM.
 */
package com.lantano.mediationlayer.mediation.lantano;

public final class LantanoCustomBannerMediation extends LantanoBannerMediation {

    @Override
    public int getName() {
        return NoLantanoMediation.NETWORK_CUSTOM;
    }

    @Override
    protected int getLantanoNetwork() {
        return NoLantanoMediation.NETWORK_CUSTOM;
    }
}
