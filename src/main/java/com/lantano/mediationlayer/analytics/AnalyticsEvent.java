package com.lantano.mediationlayer.analytics;

/**
 * Events a mediation reports to the back end.
 */
public enum AnalyticsEvent {
    REQUEST_SUCCESSFUL,
    REQUEST_FAILED,
    /**
     * The whole waterfall of a format loaded nothing.
     */
    REQUEST_AN_FAIL,
    SHOW,
    CLICK
}
