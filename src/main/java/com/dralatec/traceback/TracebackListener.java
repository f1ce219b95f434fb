package com.dralatec.traceback;

import android.content.Context;

/**
 * An integration of the library with an ad SDK, as the core starts and describes it.
 */
public interface TracebackListener {

    void initialize(Context context);

    String getListenerName();

    String getListenerVersion();

    String getSdkVersion();

    String getMinAgentVersion();

    String getMinSdkVersion();

    String getMaxSdkVersion();

    void shutdown();
}
