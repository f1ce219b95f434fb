/*
 * Drives full rewarded-video cycles through five SDK classes, and one interstitial cycle, checking
 * both listener callbacks and the analytics JSON recorded in BackendStandIn.REQUESTS. Callbacks
 * are saved as text lines in a synchronized list, and the test waits on that list and on the
 * requests with Await, because loads and events arrive from worker threads. Each SDK class offers
 * a static finishAd(completed, clicked) that plays the user's part, so the test decides whether a
 * view completes and is clicked. config, rewarded and loaded are package-level so
 * RewardedWaterfallTest can reuse them.
 */
package com.lantano.mediationlayer.mediation;

import static com.lantano.mediationlayer.Await.has;
import static com.lantano.mediationlayer.Await.seen;
import static com.lantano.mediationlayer.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.InterstitialMediationAdapter;
import com.lantano.mediationlayer.adapters.RewardedMediationAdapter;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.adapters.models.Info;
import com.lantano.mediationlayer.adapters.models.Placement;
import com.lantano.mediationlayer.delegates.LantanoMediationListener;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.base.ClazzesMediation;
import com.lantano.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Rewarded video through the five ad networks, and IronSource's interstitial, against their SDK
 * stand-ins; the analytics events go to the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdsTest {

    /**
     * The list is written by the listener on SDK threads and read by the test thread;
     * synchronizedList together with the lock in Await.has keeps reads consistent.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // DelegateManager.INSTANCE is process-wide, so any listener left by an earlier test is
        // dropped before this test's recorder is added.
        DelegateManager.INSTANCE.clearListener();
        DelegateManager.INSTANCE.addListener(new LantanoMediationListener() {
            public void onInit(boolean state) {
            }

            public void onMediationTypeLoad(MediationType type) {
            }

            public void onError(String description, MediationType type, String extra) {
            }

            public void onClose(MediationType type, String adapterId, String name) {
                events.add("close " + type + " " + adapterId + " " + name);
            }

            public void onClick(MediationType type, String adapterId, String name) {
                // Click lines carry no placement, so the checks match them by prefix.
                events.add("click " + type + " " + adapterId);
            }

            public void onShow(MediationType type, String adapterId, String extra, Info info) {
                events.add("show " + type + " " + adapterId + " " + extra);
            }

            public void onReward(MediationType type, String adapterId, String extra) {
                events.add("reward " + type + " " + adapterId + " " + extra);
            }
        });
    }

    @After
    public void tearDown() {
        DelegateManager.INSTANCE.clearListener();
    }

    /**
     * Turns alternating key and value arguments into Config settings, e.g. ("appId", "is-app")
     * becomes {appId=is-app}. An odd count makes keyValues[i + 1] throw.
     */
    static Config config(int network, MediationType type, String... keyValues) {
        HashMap<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        return new Config(network, type, values);
    }

    static RewardedMediationAdapter rewarded(Activity activity, Config... configs) {
        RewardedMediationAdapter adapter = new RewardedMediationAdapter();
        // Passes the full rewarded class table, the configs in waterfall order, 0, no placements
        // and false. Loading finishes later, so callers must wait on loaded before showing.
        adapter.setUp(ClazzesMediation.getRewardedClazzes(), Arrays.asList(configs), 0, new ArrayList<Placement>(), false);
        adapter.init(activity);
        return adapter;
    }

    static Callable<Boolean> loaded(final MediationAdapter<?> adapter) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.isLoaded();
            }
        };
    }

    /**
     * Lets each network's static finishAd be passed to completeThenSkip, since the SDK classes
     * share no common type.
     */
    private interface Finish {
        void finishAd(boolean completed, boolean clicked);
    }

    /** Shows a completed view, then a skipped one. */
    private void completeThenSkip(Config config, String name, Finish finish) throws Exception {
        // First round: a completed, clicked view must produce show, reward and click callbacks,
        // plus SHOW and CLICK analytics events keyed by config.getName().
        RewardedMediationAdapter adapter = rewarded(activity, config);
        until(loaded(adapter));
        assertTrue(name, adapter.show(activity, "life"));
        until(seen(events, "show REWARDED_VIDEO " + name + " life"));
        finish.finishAd(true, true);
        until(seen(events, "reward REWARDED_VIDEO " + name + " life"));
        // The click is only checked, not awaited, so the test relies on it being recorded no later
        // than the reward.
        assertTrue(has(events, "click REWARDED_VIDEO " + name));
        // Matching raw JSON text means the event key must directly precede the network key in each
        // recorded request.
        until(seen(BackendStandIn.REQUESTS, "\"event\":\"SHOW\",\"network\":" + config.getName()));
        until(seen(BackendStandIn.REQUESTS, "\"event\":\"CLICK\",\"network\":" + config.getName()));

        // Cleared so that checks in the second round cannot match lines from the first.
        events.clear();
        // The adapter is expected to load again by itself after the first show, so the second show
        // waits on loaded again.
        until(loaded(adapter));
        assertTrue(name, adapter.show(activity, "again"));
        until(seen(events, "show REWARDED_VIDEO " + name + " again"));
        finish.finishAd(false, false);
        until(seen(events, "close REWARDED_VIDEO " + name + " again"));
        // A skipped view must close without a reward; has is a substring test, so any line
        // containing "reward" fails this check.
        assertFalse(name, has(events, "reward"));
    }

    @Test
    public void rewardedVideoThroughEachNetwork() throws Exception {
        // Each call uses a fresh adapter but the same event list and request history, which is why
        // every check includes the network's name or number.
        completeThenSkip(config(1008, MediationType.REWARDED_VIDEO, "bundle", "applovin-key"), "AppLovin", new Finish() {
            public void finishAd(boolean completed, boolean clicked) {
                com.applovin.adview.AppLovinIncentivizedInterstitial.finishAd(completed, clicked);
            }
        });
        completeThenSkip(config(1007, MediationType.REWARDED_VIDEO, "appId", "cb-app", "appSignature", "cb-sig"), "Chartboost", new Finish() {
            public void finishAd(boolean completed, boolean clicked) {
                com.chartboost.sdk.Chartboost.finishAd(completed, clicked);
            }
        });
        completeThenSkip(config(1017, MediationType.REWARDED_VIDEO, "appId", "is-app"), "IronSource", new Finish() {
            public void finishAd(boolean completed, boolean clicked) {
                com.ironsource.mediationsdk.IronSource.finishAd(completed, clicked);
            }
        });
        completeThenSkip(config(1004, MediationType.REWARDED_VIDEO, "id", "unity-game", "placementId", "rewardedVideo"), "UnityAds", new Finish() {
            public void finishAd(boolean completed, boolean clicked) {
                com.unity3d.ads.UnityAds.finishAd(completed, clicked);
            }
        });
        completeThenSkip(config(1005, MediationType.REWARDED_VIDEO, "appId", "vungle-app", "placementId", "REWARDED-1"), "Vungle", new Finish() {
            public void finishAd(boolean completed, boolean clicked) {
                com.vungle.publisher.VunglePub.finishAd(completed, clicked);
            }
        });
    }

    @Test
    public void ironSourceInterstitialShowsClicksClosesAndLoadsAgainAndIsPausedAndResumed() throws Exception {
        // The same flow as a rewarded round, but through the interstitial class table: network
        // 1017 must show, click and close, then load again on its own.
        InterstitialMediationAdapter adapter = new InterstitialMediationAdapter();
        adapter.setUp(ClazzesMediation.getInterstitialClazzes(),
                Arrays.asList(config(1017, MediationType.INTERSTITIAL, "appId", "is-app")), 0, new ArrayList<Placement>(), false);
        adapter.init(activity);
        until(loaded(adapter));
        assertTrue(adapter.show(activity, "level"));
        until(seen(events, "show INTERSTITIAL IronSource level"));
        com.ironsource.mediationsdk.IronSource.finishAd(true, true);
        until(seen(events, "close INTERSTITIAL IronSource level"));
        assertTrue(has(events, "click INTERSTITIAL IronSource"));
        until(loaded(adapter));

        // With the log cleared first, exactly two IronSource-tagged entries must come from pause
        // and resume, in that order, and the resume entry must be logged at debug level.
        ShadowLog.clear();
        adapter.pause();
        adapter.resume();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IronSource");
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.startsWith("onPause"));
        assertTrue(logs.get(1).msg.startsWith("onResume"));
        assertEquals(Log.DEBUG, logs.get(1).type);
    }
}
