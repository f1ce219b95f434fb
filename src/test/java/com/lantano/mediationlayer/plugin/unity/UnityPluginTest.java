package com.lantano.mediationlayer.plugin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.lantano.mediationlayer.Await.has;
import static com.lantano.mediationlayer.Await.seen;
import static com.lantano.mediationlayer.Await.until;

import android.app.Activity;

import com.lantano.mediationlayer.LantanoMediation;
import com.lantano.mediationlayer.LantanoMediationBannerView;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.standin.BackendStandIn;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The init job from the Unity host's calls. LantanoMediation is one per process and inits once, so
 * the steps run in name order: failures first, then the init that succeeds.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnityPluginTest {

    /**
     * Static so the static LISTENER can write to it; each callback becomes one flat string that
     * tests match by text.
     */
    static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Drops the key argument of close, click, show and reward, so tests cannot tell keys apart.
     * Example: onShow(BANNER's ordinal, "Lantano", key, 320, 50) gives "show <ordinal> Lantano
     * 320x50", the line the banner test waits for.
     */
    private static final UnityPlugin.UnityPluginListener LISTENER = new UnityPlugin.UnityPluginListener() {
        public void onInit(boolean state) {
            EVENTS.add("init " + state);
        }

        public void onMediationTypeLoad(int type) {
            EVENTS.add("load " + type);
        }

        // In the failed-show case the adapterId slot carries the placement: test d expects "error
        // No ads available <INTERSTITIAL ordinal> paused".
        public void onError(String description, int type, String adapterId) {
            EVENTS.add("error " + description + " " + type + " " + adapterId);
        }

        public void onClose(int type, String adapterId, String key) {
            EVENTS.add("close " + type + " " + adapterId);
        }

        public void onClick(int type, String adapterId, String key) {
            EVENTS.add("click " + type + " " + adapterId);
        }

        public void onShow(int type, String adapterId, String key, int width, int height) {
            EVENTS.add("show " + type + " " + adapterId + " " + width + "x" + height);
        }

        public void onReward(int type, String adapterId, String key) {
            EVENTS.add("reward " + type + " " + adapterId);
        }
    };

    @After
    public void tearDown() {
        // Both lists are static, so without clearing, seen could match an entry left by an earlier
        // test.
        EVENTS.clear();
        LOG.clear();
    }

    /**
     * The exception must come synchronously with this exact message; fail() catches the case where
     * init returns normally.
     */
    @Test
    public void a_emptyAppIdIsThePreconditionError() {
        try {
            UnityPlugin.init(activity, "", LISTENER);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Error: id cannot be empty", e.getMessage());
        }
    }

    @Test
    public void b_unreachableBackEndGivesInitFalse() throws Exception {
        BackendStandIn.start(null, null);
        UnityPlugin.init(activity, "demo-app", LISTENER);
        until(seen(EVENTS, "init false"));
        assertFalse(UnityPlugin.isAdTypeLoaded(MediationType.BANNER.ordinal()));
    }

    @Test
    public void c_initPostsPlacementsAndLoadsTheSetUp() throws Exception {
        BackendStandIn.start(new File("stubs/data/setup.json"), new File("stubs/data/ads.json"));
        // The delegate, logging flag and placement lists are set before init so the init request
        // carries the placements and load lines reach LOG.
        Logger.INSTANCE.setListener(new Logger.LoggerDelegate() {
            @Override
            public void d(String log) {
                LOG.add(log);
            }
        });
        UnityPlugin.setLogging(true);
        UnityPlugin.setBannerAdPlacements(new ArrayList<>(Arrays.asList("menu")));
        UnityPlugin.setRewardedAdPlacements(new ArrayList<>(Arrays.asList("extra_life")));
        UnityPlugin.init(activity, "demo-app", LISTENER);
        until(seen(EVENTS, "init true"));
        // Waits for the request carrying the banner placements; the GET and rewarded-placement
        // checks that follow use has, so they count on those entries being recorded by then.
        until(seen(BackendStandIn.REQUESTS, "\"banner\":[\"menu\"]"));
        assertTrue(has(BackendStandIn.REQUESTS, "GET /api/mediations?appId=demo-app&version=v1.14.5"));
        assertTrue(has(BackendStandIn.REQUESTS, "\"rewardedVideo\":[\"extra_life\"]"));
        until(seen(EVENTS, "load " + MediationType.BANNER.ordinal()));
        until(seen(BackendStandIn.REQUESTS, "REQUEST_SUCCESSFUL"));
        assertTrue(UnityPlugin.isAdTypeLoaded(MediationType.BANNER.ordinal()));
        until(seen(LOG, "Load: BANNER Lantano true"));
    }

    @Test
    public void d_showWithNothingToShowGivesErrorThenFetches() throws Exception {
        Logger.INSTANCE.setListener(new Logger.LoggerDelegate() {
            @Override
            public void d(String log) {
                LOG.add(log);
            }
        });
        // "paused" is an inactive placement of the set-up, so nothing is shown there.
        UnityPlugin.setAutoFetch(false);
        // With auto-fetch off, the error event is already in EVENTS when the call returns, and no
        // fetch is logged.
        UnityPlugin.showInterstitial(activity, "paused");
        assertTrue(has(EVENTS, "error No ads available " + MediationType.INTERSTITIAL.ordinal() + " paused"));
        assertFalse(has(LOG, "Fetching"));

        UnityPlugin.setAutoFetch(true);
        UnityPlugin.showInterstitial(activity, "paused");
        // With auto-fetch on, the same failed show logs a fetch for the interstitial type before
        // returning.
        assertTrue(has(LOG, "Fetching INTERSTITIAL"));
    }

    @Test
    public void e_bannerShowsInTheActivityOrAGivenViewAndHides() throws Exception {
        BackendStandIn.start(null, null);
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        // With no view given, the banner becomes the one child added to the activity's content
        // view.
        UnityPlugin.showBanner(activity, "bottom");
        until(seen(EVENTS, "show " + MediationType.BANNER.ordinal() + " Lantano 320x50"));
        assertEquals(1, content.getChildCount());
        until(seen(BackendStandIn.REQUESTS, "GET /pixel?ad=banner"));
        UnityPlugin.hideBanner(activity);
        until(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.getChildCount() == 0;
            }
        });

        // A caller-supplied banner view goes through LantanoMediation directly; the ad becomes
        // that view's only child and is removed from it on hide.
        final LantanoMediationBannerView view = new LantanoMediationBannerView(activity);
        content.addView(view);
        LantanoMediation.INSTANCE.showBanner(view, "inline");
        until(seen(EVENTS, "show " + MediationType.BANNER.ordinal() + " Lantano 320x50"));
        until(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getChildCount() == 1;
            }
        });
        LantanoMediation.INSTANCE.hideBanner(view);
        until(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getChildCount() == 0;
            }
        });
    }
}
