/*
 * Both public show methods only choose a container and layout params, then call one private show.
 * That method checks readiness, moves the ad view into the container, reports the show to
 * listeners and analytics, and returns whether the view was placed. The ad view is fetched from
 * getViewAd on every use, so the subclass owns it. hide only detaches that view from whatever
 * parent holds it.
 */
package com.lantano.mediationlayer.mediation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lantano.mediationlayer.LantanoMediationBannerView;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.interfaces.BannerInterface;
import com.lantano.mediationlayer.adapters.models.Info;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.base.Mediation;

import java.util.HashMap;
import java.util.List;

/**
 * Base for banner networks: shows the loaded ad view at the bottom of the activity (at the top when
 * the extra is "top"), or inside a LantanoMediationBannerView.
 */
public abstract class BannerMediation extends Mediation implements BannerInterface {

    private static final String POSITION_TOP = "top";

    @NonNull
    @Override
    public MediationType getType() {
        return MediationType.BANNER;
    }

    @Nullable
    protected abstract ViewGroup getViewAd();

    @NonNull
    protected abstract List<Pair<String, String>> getCustomAnalyticsParams();

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | (POSITION_TOP.equals(extra) ? Gravity.TOP : Gravity.BOTTOM));
        // android.R.id.content is the activity's content frame, so the banner is laid over the
        // app's own layout there.
        return show((ViewGroup) activity.findViewById(android.R.id.content), params, extra);
    }

    @Override
    public boolean show(@NonNull LantanoMediationBannerView lantanoMediationBannerView, @NonNull String extra) {
        // Inside the banner view the ad is centred in both directions, whatever the extra says.
        return show(lantanoMediationBannerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER), extra);
    }

    private boolean show(@NonNull ViewGroup container, @NonNull FrameLayout.LayoutParams params, @NonNull String extra) {
        // The extra is stored before the readiness check, so even a show that fails replaces the
        // previous extra.
        setExtra(extra);
        final ViewGroup viewAd = getViewAd();
        if (!isLoaded() || viewAd == null) {
            return false;
        }
        // Detaching first lets the same view move between containers, because addView throws if
        // the child still has a parent.
        removeFromParent(viewAd);
        HashMap<String, Object> info = new HashMap<>();
        // If the ad view has its own layout size, that size replaces WRAP_CONTENT. Otherwise width
        // and height stay at WRAP_CONTENT, which is -2, and -2 is what goes into info.
        if (viewAd.getLayoutParams() != null) {
            params.width = viewAd.getLayoutParams().width;
            params.height = viewAd.getLayoutParams().height;
        }
        info.put("width", params.width);
        info.put("height", params.height);
        container.addView(viewAd, params);
        // Listeners hear of the show before analytics queues its event. Both read getExtra, which
        // now holds the extra stored above.
        DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra(), new Info(info));
        Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra(), getCustomAnalyticsParams());
        return true;
    }

    @Override
    public void hide(@NonNull Activity activity) {
        removeFromParent(getViewAd());
    }

    @Override
    public void hide(@NonNull LantanoMediationBannerView lantanoMediationBannerView) {
        removeFromParent(getViewAd());
    }

    /**
     * Does nothing for a null view or for a view without a ViewGroup parent, so hiding a banner
     * that was never shown does nothing.
     */
    private static void removeFromParent(@Nullable ViewGroup viewAd) {
        if (viewAd != null && viewAd.getParent() instanceof ViewGroup) {
            ((ViewGroup) viewAd.getParent()).removeView(viewAd);
        }
    }
}
