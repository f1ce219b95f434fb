// Stand-in for the Chartboost SDK, which is not available here: only the members this project calls.
package com.chartboost.sdk.Model;

public final class CBError {

    public enum CBImpressionError {SESSION_NOT_STARTED, NO_AD_FOUND}

    public enum CBClickError {URI_INVALID, URI_UNRECOGNIZED}

    private CBError() {
    }
}
