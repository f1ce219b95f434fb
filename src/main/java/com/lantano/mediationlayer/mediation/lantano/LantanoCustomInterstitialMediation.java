/*
 * Ties the interstitial variant to the custom network; getName and getLantanoNetwork both return
 * the same NETWORK_CUSTOM constant for it.
 */
package com.lantano.mediationlayer.mediation.lantano;

public final class LantanoCustomInterstitialMediation extends LantanoInterstitialMediation {

    @Override
    public int getName() {
        return NoLantanoMediation.NETWORK_CUSTOM;
    }

    @Override
    protected int getLantanoNetwork() {
        return NoLantanoMediation.NETWORK_CUSTOM;
    }
}
