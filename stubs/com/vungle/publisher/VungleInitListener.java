// Stand-in for the Vungle SDK, which is not available here: only the members this project calls.
package com.vungle.publisher;

public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable error);
}
