/*
 * Reports the version string of a network's SDK for a given context.
 */
package com.lantano.mediationlayer.adapters.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;

public interface VersionInterface {

    @NonNull
    String getVersion(@NonNull Context context);
}
