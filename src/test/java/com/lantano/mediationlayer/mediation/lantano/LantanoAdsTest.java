/*
 * Exercises the in-house ad formats end to end. BackendStandIn serves a JSON ad list written to a
 * temp file, and an adapter loads from it. show starts an ad Activity, which the test builds
 * itself before pressing close or following a link. Callbacks are recorded as short lines, and
 * both they and BackendStandIn.REQUESTS are waited on with Await because loading runs off the main
 * thread. The cases cover reload after close bounded by max_attempts, video through the interVideo
 * class table, direct mode with a floor price, placement campaigns, and falling through the
 * waterfall on no fill.
 */
package com.lantano.mediationlayer.mediation.lantano;

import static com.lantano.mediationlayer.Await.has;
import static com.lantano.mediationlayer.Await.seen;
import static com.lantano.mediationlayer.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.BannerMediationAdapter;
import com.lantano.mediationlayer.adapters.InterstitialMediationAdapter;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The studio's own ads, through the adapters as LantanoMediation sets them up, against the
 * stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class LantanoAdsTest {

    /**
     * Written from callback threads and read by the test; Await.has takes the matching lock when
     * it searches.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DelegateManager.INSTANCE.clearListener();
        DelegateManager.INSTANCE.addListener(new LantanoMediationListener() {
            public void onInit(boolean state) {
            }

            public void onMediationTypeLoad(MediationType type) {
                events.add("load " + type);
            }

            public void onError(String description, MediationType type, String extra) {
                events.add("error " + type);
            }

            public void onClose(MediationType type, String adapterId, String name) {
                events.add("close " + type + " " + adapterId);
            }

            public void onClick(MediationType type, String adapterId, String name) {
                events.add("click " + type + " " + adapterId);
            }

            public void onShow(MediationType type, String adapterId, String extra, Info info) {
                events.add("show " + type + " " + adapterId);
            }

            public void onReward(MediationType type, String adapterId, String extra) {
            }
        });
    }

    @After
    public void tearDown() {
        DelegateManager.INSTANCE.clearListener();
    }

    /**
     * Each call runs BackendStandIn.start again with a fresh temp file as the ad list, so a test
     * can change what is served partway through, as the no-fill test does.
     */
    private static void serve(String ads) throws Exception {
        File file = File.createTempFile("ads", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ads.getBytes(StandardCharsets.UTF_8));
        BackendStandIn.start(null, file);
    }

    /**
     * Builds one ad entry. The tests pair format 1 with banner, 2 with interstitial and 3 with
     * video adapters, and idn is the network number the ad answers for. name goes into both the
     * link and the tracking pixel, so each check can find its own ad.
     */
    private static String ad(int format, int idn, String name) {
        return "{\"status\": \"ok\", \"format\": " + format + ", \"idn\": " + idn + ", \"html\": \"<a href='https://shop.example/"
                + name + "'>" + name + "</a>\", \"pixel\": [\"https://rtb1.adexchange.example/pixel?ad=" + name + "\"]}";
    }

    /**
     * Fills the settings every entry here needs, then applies the overrides, which replace
     * defaults, e.g. ecpm becomes "2.5". The max_attempts default of 1 is what the first test's
     * reload count depends on.
     */
    private static Config config(int network, MediationType type, String... keyValues) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("bundle", "com.example.game");
        values.put("spp_id", "ssp-1");
        values.put("ecpm", "1");
        values.put("max_attempts", "1");
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        return new Config(network, type, values);
    }

    private static Callable<Boolean> loaded(final MediationAdapter<?> adapter) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.isLoaded();
            }
        };
    }

    /** Opens the ad screen that was asked for, as the system would. */
    @SuppressWarnings("unchecked")
    private Activity openAdScreen(Class<? extends Activity> expected) throws Exception {
        // Robolectric only records a started Activity, so the test waits for the intent, checks
        // its target class, and builds that class from the same intent to play the system's part.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the intent itself passes its extras through to the new screen.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The interstitial's WebView is the first view of the screen's root. */
    private static String interstitialHtml(Activity screen) {
        android.view.ViewGroup root = screen.findViewById(com.lantano.adsmobusi2.R.id.root);
        // Returns the HTML last given to loadData, which is how the served ad markup is checked.
        return shadowOf((WebView) root.getChildAt(0)).getLastLoadData().data;
    }

    private static void close(Activity adScreen) {
        adScreen.findViewById(com.lantano.adsmobusi2.R.id.close).performClick();
    }

    @Test
    public void interstitialShowsClosesAndReloadsWhileAttemptsRemain() throws Exception {
        serve("[" + ad(2, 1001, "inter") + "]");
        InterstitialMediationAdapter adapter = new InterstitialMediationAdapter();
        adapter.setUp(ClazzesMediation.getInterstitialClazzes(),
                Arrays.asList(config(1001, MediationType.INTERSTITIAL)), 0, new ArrayList<Placement>(), false);
        adapter.init(activity);
        until(loaded(adapter));
        // "load INTERSTITIAL" means the adapter reported the type ready through
        // onMediationTypeLoad.
        assertTrue(events.contains("load INTERSTITIAL"));

        assertTrue(adapter.show(activity, "level"));
        Activity screen = openAdScreen(com.lantano.adsmobusi2.AdsInterstitialActivity.class);
        assertTrue(events.contains("show INTERSTITIAL Lantano"));
        assertTrue(interstitialHtml(screen).contains("shop.example/inter"));
        // The pixel points at BackendStandIn, so this request line shows that the impression was
        // tracked when the ad was shown.
        until(seen(BackendStandIn.REQUESTS, "GET /pixel?ad=inter"));
        close(screen);
        // No wait comes before these checks, so the close button must finish the screen and report
        // onClose synchronously.
        assertTrue(screen.isFinishing());
        assertTrue(events.contains("close INTERSTITIAL Lantano"));

        // max_attempts 1: the first close loads again, the second leaves nothing loaded.
        until(loaded(adapter));
        assertTrue(adapter.show(activity, "level"));
        close(openAdScreen(com.lantano.adsmobusi2.AdsInterstitialActivity.class));
        // No event signals that nothing loaded, so the test gives background work a fixed 300 ms
        // and one idle pass before asserting.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(adapter.isLoaded());
    }

    @Test
    public void videoInMixedModeIsServedByTheInterstitialAdapterAndAClickOpensTheAd() throws Exception {
        serve("[" + ad(3, 1001, "video") + "]");
        InterstitialMediationAdapter adapter = new InterstitialMediationAdapter();
        // The VIDEO config goes through the interVideo class table but into an interstitial
        // adapter, and the screen it opens must be the video Activity.
        adapter.setUp(ClazzesMediation.getInterVideoClazzes(),
                Arrays.asList(config(1001, MediationType.VIDEO)), 0, new ArrayList<Placement>(), false);
        adapter.init(activity);
        until(loaded(adapter));

        assertTrue(adapter.show(activity, "level"));
        Activity screen = openAdScreen(com.lantano.adsmobusi2.AdsVideoActivity.class);
        assertTrue(events.contains("show VIDEO Lantano"));
        WebView webView = screen.findViewById(com.lantano.adsmobusi2.R.id.webView);
        // Simulates a tap on a link inside the ad. The screen must answer with an ACTION_VIEW
        // intent for that URL and a click callback, and a CLICK event must reach the analytics.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/video");
        Intent click = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals("https://shop.example/video", click.getDataString());
        assertTrue(events.contains("click VIDEO Lantano"));
        until(seen(BackendStandIn.REQUESTS, "\"event\":\"CLICK\""));
        close(screen);
        assertTrue(events.contains("close VIDEO Lantano"));
    }

    @Test
    public void directModeLoadsTheSspWithTheEntrysFloor() throws Exception {
        serve("[" + ad(1, 1001, "ssp") + "]");
        BannerMediationAdapter adapter = new BannerMediationAdapter();
        // Unlike the other setUp calls, this one passes true last. The test expects the 1010 entry
        // to be requested at the SSP path with its own ecpm of 2.5, and no campaign-asset request
        // to be made.
        adapter.setUp(ClazzesMediation.getBannerClazzes(), Arrays.asList(
                config(1010, MediationType.BANNER, "ecpm", "2.5", "hash", "app", "hashcmpg", "c1"),
                config(1001, MediationType.BANNER, "ecpm", "0.5")), 0, new ArrayList<Placement>(), true);
        adapter.init(activity);
        until(loaded(adapter));
        assertTrue(has(BackendStandIn.REQUESTS, "POST /ssp.php?origin=med format=1"));
        assertTrue(has(BackendStandIn.REQUESTS, "ecpm=2.5"));
        assertFalse(has(BackendStandIn.REQUESTS, "campaign-get-assets"));
    }

    @Test
    public void aPlacementWithCampaignsShowsTheCustomCampaign() throws Exception {
        // Ads are served for 1001 and 1011. The shop placement is active and lists campaign c1,
        // which is the 1011 entry's hashcmpg, so showing at shop must pick the campaign ad and
        // report LantanoCustom.
        serve("[" + ad(2, 1001, "general") + ", " + ad(2, 1011, "campaign") + "]");
        InterstitialMediationAdapter adapter = new InterstitialMediationAdapter();
        adapter.setUp(ClazzesMediation.getInterstitialClazzes(), Arrays.asList(
                config(1001, MediationType.INTERSTITIAL),
                config(1011, MediationType.INTERSTITIAL, "hash", "app", "hashcmpg", "c1")), 0,
                Arrays.asList(new Placement("shop", true, Arrays.asList("c1"))), false);
        adapter.init(activity);
        until(loaded(adapter));

        assertTrue(adapter.show(activity, "shop"));
        Activity screen = openAdScreen(com.lantano.adsmobusi2.AdsInterstitialActivity.class);
        assertTrue(events.contains("show INTERSTITIAL LantanoCustom"));
        assertTrue(interstitialHtml(screen).contains("shop.example/campaign"));
        assertTrue(has(BackendStandIn.REQUESTS, "hashcmpg=c1"));
    }

    @Test
    public void noFillMovesDownTheWaterfallAndAnEmptyOneIsReported() throws Exception {
        // Only network 1010 has an ad, so the first entry, 1001, gets no fill and records
        // REQUEST_FAILED, and the second entry becomes the loaded item.
        serve("[" + ad(1, 1010, "cross") + "]");
        BannerMediationAdapter adapter = new BannerMediationAdapter();
        adapter.setUp(ClazzesMediation.getBannerClazzes(), Arrays.asList(
                config(1001, MediationType.BANNER),
                config(1010, MediationType.BANNER, "hash", "app", "hashcmpg", "c1")), 0, new ArrayList<Placement>(), false);
        adapter.init(activity);
        until(loaded(adapter));
        assertTrue(adapter.getItems().get(1).isLoaded());
        until(seen(BackendStandIn.REQUESTS, "\"event\":\"REQUEST_FAILED\",\"network\":1001"));

        // An empty ad list with a single entry leaves the whole waterfall without fill, which must
        // be reported as REQUEST_AN_FAIL with network 0 and the type name.
        serve("[]");
        InterstitialMediationAdapter empty = new InterstitialMediationAdapter();
        empty.setUp(ClazzesMediation.getInterstitialClazzes(),
                Arrays.asList(config(1001, MediationType.INTERSTITIAL)), 0, new ArrayList<Placement>(), false);
        empty.init(activity);
        until(seen(BackendStandIn.REQUESTS, "\"event\":\"REQUEST_AN_FAIL\",\"network\":0,\"type\":\"INTERSTITIAL\""));
    }
}
