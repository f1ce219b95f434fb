/*
 * Fixes the banner variant to the cross network: its reported name and the network it asks the
 * base class for are both NETWORK_CROSS.
 */
package com.lantano.mediationlayer.mediation.lantano;

public final class LantanoCrossBannerMediation extends LantanoBannerMediation {

    @Override
    public int getName() {
        return NoLantanoMediation.NETWORK_CROSS;
    }

    @Override
    protected int getLantanoNetwork() {
        return NoLantanoMediation.NETWORK_CROSS;
    }
}
