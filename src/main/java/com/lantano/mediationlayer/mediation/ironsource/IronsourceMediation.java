/*
 * A process-wide singleton that initializes the IronSource SDK once for both the interstitial and
 * the rewarded adapter. The first init call fetches the advertiser id in an AsyncTask background
 * step. The post-execute step then sets that id as the user id, initializes the SDK with the app
 * key and calls the listener stored by that first call. Later calls only report onLoad(true) until
 * reset clears the flag.
 */
package com.lantano.mediationlayer.mediation.ironsource;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;

public enum IronsourceMediation implements DependencyInterface, VersionInterface {

    INSTANCE;

    public static final String KEY_APP_ID = "appId";

    /**
     * Set on the first init and cleared only by reset; while it is true, init skips SDK setup.
     */
    private Boolean dispatched = false;
    MediationAdapter.MediationAdapterListener listener;


    @Override
    public boolean hasDependencies() {
        return true;
    }

    @Override
    @NonNull
    public String getVersion(@NonNull Context ctx) {

        // The SDK version is not resolved at runtime, so it is fixed here
        StringBuilder builder = new StringBuilder();

        // hasDependencies always returns true, so the fixed version string is what this returns.
        builder.append(hasDependencies() ? "6.7.6" : "Unresolved dependencies");

        return builder.toString();
    }

    public void init(@NonNull final Activity activity, @NonNull final String key, @NonNull final MediationAdapter.MediationAdapterListener listener) {

        if (!dispatched) {
            this.listener = listener;
            dispatched = true;

            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    // Runs in the AsyncTask background step, so the advertiser id lookup stays off
                    // the calling thread.
                    return IronSource.getAdvertiserId(activity);
                }

                @Override
                protected void onPostExecute(String userId) {
                    // A null or empty advertiser id is replaced by the literal "userId", so
                    // setUserId always receives non-empty text.
                    userId = TextUtils.isEmpty(userId) ? "userId" : userId;
                    initIronSource(activity, key,userId);
                }
            };

            task.execute();
        }else{
            // Later callers are answered through their own listener argument; the stored field
            // keeps the first caller's listener.
            listener.onLoad(true);
        }
    }



    private void initIronSource(@NonNull Activity activity,String key, String userId) {
        IronSource.setUserId(userId);
        IronSource.init(activity, key);
        // Notifies the listener stored on the first init call, not any caller that arrived while
        // the task was running.
        listener.onLoad(true);
    }

    public void reset() {
        dispatched = false;
    }

}
