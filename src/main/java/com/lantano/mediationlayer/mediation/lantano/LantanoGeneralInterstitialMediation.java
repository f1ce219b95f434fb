/*
 * Ties the interstitial variant to the general network; getName and getLantanoNetwork both return
 * the same NETWORK_GENERAL constant for it.
 */
package com.lantano.mediationlayer.mediation.lantano;

public final class LantanoGeneralInterstitialMediation extends LantanoInterstitialMediation {

    @Override
    public int getName() {
        return NoLantanoMediation.NETWORK_GENERAL;
    }

    @Override
    protected int getLantanoNetwork() {
        return NoLantanoMediation.NETWORK_GENERAL;
    }
}
