// Stand-in for the AppLovin SDK, which is not available here: only the members this project calls.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

/**
 * Callbacks run on the main looper. A shown ad stays open until {@link #finishAd(boolean, boolean)}
 * ends it.
 */
public class AppLovinIncentivizedInterstitial {

    private static final int ERROR_SDK_DISABLED = -22;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static AppLovinIncentivizedInterstitial showing;

    private final AppLovinSdk sdk;
    private AppLovinAd loadedAd;

    private AppLovinAd shownAd;
    private AppLovinAdRewardListener rewardListener;
    private AppLovinAdVideoPlaybackListener playbackListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    /**
     * Unlike AppLovin, which fetches an ad over the network, this stub makes an ad at once
     * whenever the SDK is enabled and fails otherwise; nothing is requested.
     */
    public void preload(final AppLovinAdLoadListener listener) {
        final AppLovinAd ad = sdk != null && sdk.isEnabled() ? new AppLovinAd() {} : null;
        loadedAd = ad;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ad != null) {
                    listener.adReceived(ad);
                } else {
                    listener.failedToReceiveAd(ERROR_SDK_DISABLED);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    /**
     * The context is ignored and nothing is put on screen, unlike the real SDK, which displays the
     * ad.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        if (loadedAd == null) {
            return;
        }
        shownAd = loadedAd;
        loadedAd = null;
        this.rewardListener = rewardListener;
        this.playbackListener = playbackListener;
        this.displayListener = displayListener;
        this.clickListener = clickListener;
        showing = this;
        final AppLovinAd ad = shownAd;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppLovinIncentivizedInterstitial.this.displayListener != null) {
                    AppLovinIncentivizedInterstitial.this.displayListener.adDisplayed(ad);
                }
                if (AppLovinIncentivizedInterstitial.this.playbackListener != null) {
                    AppLovinIncentivizedInterstitial.this.playbackListener.videoPlaybackBegan(ad);
                }
            }
        });
    }

    /**
     * Ends the ad on screen as its viewer would: watched to the end or closed early, with or
     * without a click.
     */
    public static void finishAd(final boolean completed, final boolean clicked) {
        // This hook exists only in the stub; the real SDK has no such call, as its ads end by the
        // viewer's action.
        final AppLovinIncentivizedInterstitial interstitial = showing;
        if (interstitial == null) {
            return;
        }
        showing = null;
        final AppLovinAd ad = interstitial.shownAd;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (clicked && interstitial.clickListener != null) {
                    interstitial.clickListener.adClicked(ad);
                }
                if (completed && interstitial.rewardListener != null) {
                    interstitial.rewardListener.userRewardVerified(ad, new HashMap<String, String>());
                }
                if (interstitial.playbackListener != null) {
                    interstitial.playbackListener.videoPlaybackEnded(ad, completed ? 100 : 0, completed);
                }
                if (interstitial.displayListener != null) {
                    interstitial.displayListener.adHidden(ad);
                }
            }
        });
    }
}
