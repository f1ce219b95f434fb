package com.lantano.mediationlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A place in the app's own layout where a banner is shown.
 */
public class LantanoMediationBannerView extends FrameLayout {

    public LantanoMediationBannerView(Context context) {
        super(context);
    }

    public LantanoMediationBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
