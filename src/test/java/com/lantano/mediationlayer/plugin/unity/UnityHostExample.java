/*
 * Acts as a Unity game would toward UnityPlugin, with Robolectric supplying the Activity and main
 * looper. The steps run in a fixed order: set placements, init, pump the looper so loading can
 * finish, and print what is loaded. It then shows each format, opens and closes any ad screens
 * started, finishes the SDK views, hides the banner and fetches again. Each plugin callback and
 * Robolectric's log both go to standard output, so a run reads as one trace.
 */
package com.lantano.mediationlayer.plugin.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lantano.standin.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays the Unity host's part: starts the back-end stand-in, creates an Activity, inits the plugin
 * with a listener that prints every callback, then asks for each ad type and prints what comes back.
 * Not a test: run it with the README's start command (-DappId, -Dsetup, -Dads).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Indexed by the int type the plugin passes to callbacks and to isAdTypeLoaded, so its order
     * must match the plugin's numbering; a type outside 0 to 3 would throw.
     */
    private static final String[] TYPES = {"BANNER", "INTERSTITIAL", "VIDEO", "REWARDED_VIDEO"};

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Paths are relative to the working directory; an empty property passes null to
        // BackendStandIn.start instead of a File.
        String setup = System.getProperty("setup", "stubs/data/setup.json");
        String ads = System.getProperty("ads", "stubs/data/ads.json");
        BackendStandIn.start(setup.isEmpty() ? null : new File(setup), ads.isEmpty() ? null : new File(ads));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            UnityPlugin.setLogging(true);
            // These placement names match the show calls below: level_end for both interstitial
            // and video, extra_life for rewarded.
            UnityPlugin.setBannerAdPlacements(new ArrayList<>(Arrays.asList("menu")));
            UnityPlugin.setInterstitialAdPlacements(new ArrayList<>(Arrays.asList("level_end")));
            UnityPlugin.setRewardedAdPlacements(new ArrayList<>(Arrays.asList("extra_life")));
            UnityPlugin.init(activity, System.getProperty("appId", "demo-app"), new UnityPlugin.UnityPluginListener() {
                public void onInit(boolean state) {
                    System.out.println("unity: onInit " + state);
                }

                public void onMediationTypeLoad(int type) {
                    System.out.println("unity: onMediationTypeLoad " + TYPES[type]);
                }

                public void onError(String description, int type, String adapterId) {
                    System.out.println("unity: onError " + description + " " + TYPES[type] + " " + adapterId);
                }

                public void onClose(int type, String adapterId, String key) {
                    System.out.println("unity: onClose " + TYPES[type] + " " + adapterId + " " + key);
                }

                public void onClick(int type, String adapterId, String key) {
                    System.out.println("unity: onClick " + TYPES[type] + " " + adapterId + " " + key);
                }

                public void onShow(int type, String adapterId, String key, int width, int height) {
                    System.out.println("unity: onShow " + TYPES[type] + " " + adapterId + " " + key + " " + width + "x" + height);
                }

                public void onReward(int type, String adapterId, String key) {
                    System.out.println("unity: onReward " + TYPES[type] + " " + adapterId + " " + key);
                }
            });
            // Gives init and the first loads three seconds of looper time before asking what is
            // loaded.
            pump(3000);
            for (int type = 0; type < TYPES.length; type++) {
                System.out.println("unity: isAdTypeLoaded " + TYPES[type] + " " + UnityPlugin.isAdTypeLoaded(type));
            }
            UnityPlugin.showBanner(activity, "bottom");
            UnityPlugin.showInterstitial(activity, "level_end");
            closeAds(activity);
            UnityPlugin.showVideo(activity, "level_end");
            closeAds(activity);
            UnityPlugin.showRewardedVideo(activity, "extra_life");
            closeAds(activity);
            // The user watches the network's ad to its end (-Dcompleted=false: skips it).
            boolean completed = Boolean.parseBoolean(System.getProperty("completed", "true"));
            // All five SDKs are finished, since the set-up decides which network served the
            // rewarded show.
            com.applovin.adview.AppLovinIncentivizedInterstitial.finishAd(completed, false);
            com.chartboost.sdk.Chartboost.finishAd(completed, false);
            com.ironsource.mediationsdk.IronSource.finishAd(completed, false);
            com.unity3d.ads.UnityAds.finishAd(completed, false);
            com.vungle.publisher.VunglePub.finishAd(completed, false);
            pump(500);
            UnityPlugin.hideBanner(activity);
            // fetch asks the plugin to load again after the banner is hidden, and the final pump
            // gives that time to print its callbacks.
            UnityPlugin.fetch(activity);
            pump(1000);
        } finally {
            // Called in finally so BackendStandIn is stopped even when a step throws.
            BackendStandIn.stop();
        }
    }

    /**
     * Does the system's part for each ad screen that was asked for: opens it, then the user
     * presses its close button.
     */
    @SuppressWarnings("unchecked")
    private static void closeAds(Activity activity) throws Exception {
        // Each shown format may start an ad screen. The loop drains every recorded intent, builds
        // its Activity from that intent, and presses close when the layout has one. It pumps after
        // each so that close callbacks and the next load can run.
        pump(500);
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity ad = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("unity: screen " + screen.getSimpleName());
            View close = ad.findViewById(com.lantano.adsmobusi2.R.id.close);
            // Not every ad screen has the close view, so findViewById can return null here.
            if (close != null) {
                close.performClick();
            }
            pump(500);
        }
    }

    /** Runs the main looper, as Unity's UI thread would, for the given time. */
    private static void pump(long millis) throws InterruptedException {
        // A wall-clock loop that idles every 20 ms; unlike Await.until, it always waits the whole
        // time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
