/*
 * Ties the interstitial variant to the cross network; getName and getLantanoNetwork both return
 * the same NETWORK_CROSS constant for it.
 */
package com.lantano.mediationlayer.mediation.lantano;

public final class LantanoCrossInterstitialMediation extends LantanoInterstitialMediation {

    @Override
    public int getName() {
        return NoLantanoMediation.NETWORK_CROSS;
    }

    @Override
    protected int getLantanoNetwork() {
        return NoLantanoMediation.NETWORK_CROSS;
    }
}
