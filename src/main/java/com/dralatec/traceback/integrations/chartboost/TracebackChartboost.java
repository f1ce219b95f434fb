/*
 * Public, final concrete integration that carries the agent and supported SDK version constants
 * and leaves delegate installation entirely to the parent class.
 */
package com.dralatec.traceback.integrations.chartboost;

public final class TracebackChartboost extends ChartboostIntegration {

    public static final String MIN_AGENT_VERSION = "2.6.0";
    public static final String SDK_MIN_SUPPORTED_VERSION = "6.4.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "7.2.0";
    public static final String INTEGRATION_VERSION = "2.4.1";

    @Override
    public final boolean setTracebackDelegate(boolean force) {
        return super.setTracebackDelegate(force);
    }
}
