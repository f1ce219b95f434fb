package com.lantano.adsmobusi2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen screen for an interstitial ad. start launches it through the base class's launcher
 * with the current orientation. onCreate inflates the interstitial layout, makes the close button
 * finish the activity, and inserts the view built by InterstitialFactory at index 0 of the root
 * frame, behind the children the layout already placed there.
 */
public final class AdsInterstitialActivity extends AbsActivity {

    public static void start(@NonNull Context context, @NonNull final AdInfo adInfo, @NonNull final AdsListener listener) {
        start(context, AdsInterstitialActivity.class, getOrientation(context), adInfo, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which look up close and root
        // inside it.
        setContentView(R.layout.layout_ads_interstitial);
        // Set close button
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Set interstitial ad inside FrameLayout
        View interstitial = InterstitialFactory.getInterstitial(this, adInfo, listener);
        ((FrameLayout)findViewById(R.id.root)).addView(interstitial, 0);
    }
}
