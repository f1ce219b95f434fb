/*
 * Passes an ad and its listener to a full-screen activity through two static fields, because the
 * intent carries only the orientation. start fills the fields and launches, and onCreate copies
 * them into the instance. The activity therefore gets whatever the most recent start stored.
 */
package com.lantano.adsmobusi2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Full-screen ad activity. The ad and its listener are not parcelable, so start keeps them for the
 * activity it starts; the activity sends the pixels and onShow when created and onClose when it
 * finishes.
 */
abstract class AbsActivity extends Activity {

    private static final String EXTRA_ORIENTATION = "orientation";

    private static AdInfo pendingAdInfo;
    private static AdsListener pendingListener;

    protected AdInfo adInfo;
    protected AdsListener listener;

    static void start(@NonNull Context context, @NonNull Class<? extends AbsActivity> clazz, int orientation,
                      @NonNull AdInfo adInfo, @NonNull AdsListener listener) {
        pendingAdInfo = adInfo;
        pendingListener = listener;
        Intent intent = new Intent(context, clazz);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; an activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static int getOrientation(@NonNull Context context) {
        // Only landscape maps to landscape; portrait and any other configuration value lock the
        // screen to portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the current orientation when the intent carries no orientation extra.
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, getOrientation(this)));
        adInfo = pendingAdInfo;
        listener = pendingListener;
        Utils.sendPixels(adInfo);
        listener.onShow(adInfo.getType());
    }

    @Override
    public void finish() {
        // Read before super.finish marks the activity as finishing, so onClose is reported only
        // for the first finish call.
        boolean closing = !isFinishing();
        super.finish();
        if (closing) {
            listener.onClose(adInfo.getType());
        }
    }
}
