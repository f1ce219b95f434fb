/*
 * Provides one process-wide entry point that starts ad mediation and sends show, hide, fetch and
 * lifecycle calls to four ad-type adapters (banner, interstitial, rewarded, video). init checks
 * its inputs, posts the app's placements, starts analytics, and then downloads the remote
 * mediation configuration on a worker thread. That configuration sets up each adapter, the
 * adapters' init runs on the main thread, and DelegateManager listeners are told whether startup
 * succeeded. Show, hide, fetch and isAdTypeLoaded first pass through
 * PreConditions.checkInitialized on the initialized flag, while pause and resume are not gated.
 * When autoFetch is on and a show call returns false, the adapter is asked to retry loading.
 */
package com.lantano.mediationlayer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lantano.mediationlayer.adapters.BannerMediationAdapter;
import com.lantano.mediationlayer.adapters.InterstitialMediationAdapter;
import com.lantano.mediationlayer.adapters.RewardedMediationAdapter;
import com.lantano.mediationlayer.adapters.VideoMediationAdapter;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.models.Mediations;
import com.lantano.mediationlayer.adapters.models.Rnd;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.delegates.LantanoMediationListener;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.base.ClazzesMediation;
import com.lantano.mediationlayer.network.Request;
import com.lantano.mediationlayer.test.views.LantanoMediationTestActivityView;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.PreConditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public enum LantanoMediation {
    INSTANCE;

    /**
     * With the default of true, every show call that finds nothing to display triggers an adapter
     * retry, until setAutoFetch turns this off.
     */
    private static final boolean DEFAULT_AUTOFETCH = true;
    /**
     * This version string is sent both with the placements post and with the remote mediation
     * request.
     */
    private static final String VERSION = "v1.14.5";

    /**
     * This starts as an empty Mediations so that showVideo and initTest have an object to read
     * before the download finishes; the worker thread replaces it once the download succeeds.
     */
    private Mediations remoteMediations;
    private final BannerMediationAdapter bannerMediationAdapter;
    private final InterstitialMediationAdapter interstitialMediationAdapter;
    private final RewardedMediationAdapter rewardedMediationAdapter;
    private final VideoMediationAdapter videoMediationAdapter;

    private final PlacementsData placementsData;

    /**
     * The same four adapters in a fixed order (banner, interstitial, rewarded, video), so that
     * init, pause and resume can loop over them together.
     */
    private final MediationAdapter[] mediationAdapters;

    /**
     * This flag is set only by the background thread in getRemoteMediations. It gates the public
     * ad calls and blocks later placement changes.
     */
    private boolean initialized;
    private boolean autoFetch;

    LantanoMediation() {
        this.initialized = false;
        this.autoFetch = DEFAULT_AUTOFETCH;
        this.remoteMediations = new Mediations();

        this.bannerMediationAdapter = new BannerMediationAdapter();
        this.interstitialMediationAdapter = new InterstitialMediationAdapter();
        this.rewardedMediationAdapter = new RewardedMediationAdapter();
        this.videoMediationAdapter = new VideoMediationAdapter();
        this.placementsData = new PlacementsData();

        this.mediationAdapters = new MediationAdapter[] {bannerMediationAdapter, interstitialMediationAdapter,
                rewardedMediationAdapter, videoMediationAdapter};
    }

    /* App start */
    public void init(@NonNull final Activity activity, @NonNull final String appId) {
        // A failed download leaves the flag false, so init can be called again to retry. A call
        // made while a download is still running also passes this check.
        if (!initialized) {
            PreConditions.check(activity);
            PreConditions.checkAppId(appId);
            PreConditions.checkMandatoryMediation();
            // Placements are posted here, before the download starts, so placements set after this
            // point are not sent by this call.
            placementsData.sendPlacements(appId, VERSION);
            Analytics.INSTANCE.init(activity.getApplicationContext(), appId);
            getRemoteMediations(activity, appId);
        } else {
            Logger.INSTANCE.D("LantanoMediation is already initialized");
        }
    }

    /**
     * Runs the network request off the main thread, because Request.getMediations does blocking IO
     * that can throw IOException.
     */
    private void getRemoteMediations(@NonNull final Activity activity, @NonNull final String appId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When isMock is true, the bundled fixture text is passed to the request;
                    // otherwise an empty string is passed.
                    remoteMediations = Request.getMediations(appId, VERSION, isMock() ? mockResponse(activity) : "");
                    // Adapters must be set up from the downloaded data before their init is posted
                    // below.
                    setUpRemoteMediations();
                    // Adapter init touches the Activity, so it is posted to the main looper. The
                    // flag on the next line is set without waiting for the post, so it can read
                    // true before the adapters' init has run.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            initRemoteMediations(activity);
                        }
                    });
                    initialized = true;
                } catch (IOException e) {
                    // Only IOException is caught here. After it, listeners still get
                    // notifyOnInit(false) below.
                    initialized = false;
                }

                Logger.INSTANCE.D("Init:", initialized);
                // Listeners are notified from this worker thread, not from the main thread.
                DelegateManager.INSTANCE.notifyOnInit(initialized);
            }
        }).start();
    }

    static boolean isMock() {
        return false;
    }

    /**
     * Reads assets/response.fixture into one string. Lines are joined with no separator, so line
     * breaks in the fixture are dropped.
     */
    static String mockResponse(Activity activity) {
        BufferedReader reader = null;
        try {
            InputStream inputStream = activity.getAssets().open("response.fixture");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException ignored) {
            // A missing or unreadable fixture becomes an unchecked exception carrying the asset
            // path, while the reader is still closed in finally.
            throw new IllegalStateException("Missing assets/response.fixture");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Hands each adapter its candidate classes, its remote mediation list, its Rnd value, one
     * placement list picked from getPlacements by a MediationType ordinal, and the direct-mode
     * flag.
     */
    private void setUpRemoteMediations() {
        boolean mixed = remoteMediations.isMixed();
        Rnd rnd = remoteMediations.getRnd();
        boolean directMode = remoteMediations.isDirectMode();

        bannerMediationAdapter.setUp(ClazzesMediation.getBannerClazzes(), remoteMediations.getMediationBanners(), rnd.getBannerRnd(), remoteMediations.getPlacements().get(MediationType.BANNER.ordinal()), directMode);
        // In mixed mode the interstitial adapter gets the combined interstitial-and-video classes
        // and Rnd value. showVideo depends on this when it sends video requests to the
        // interstitial adapter.
        interstitialMediationAdapter.setUp(mixed ? ClazzesMediation.getInterVideoClazzes() : ClazzesMediation.getInterstitialClazzes(), remoteMediations.getMediationInterstitials(), mixed ? rnd.getInterVideoRnd() : rnd.getInterstitialRnd(), remoteMediations.getPlacements().get(MediationType.INTERSTITIAL.ordinal()), directMode);
        rewardedMediationAdapter.setUp(ClazzesMediation.getRewardedClazzes(), remoteMediations.getMediationRewardedVideos(), rnd.getRewardedRnd(), remoteMediations.getPlacements().get(MediationType.VIDEO.ordinal()), directMode);
        videoMediationAdapter.setUp(ClazzesMediation.getVideoClazzes(), remoteMediations.getMediationVideos(), rnd.getVideoRnd(), remoteMediations.getPlacements().get(MediationType.REWARDED_VIDEO.ordinal()), directMode);
    }

    /**
     * Runs on the main thread through the Handler post in getRemoteMediations, after
     * setUpRemoteMediations has run.
     */
    private void initRemoteMediations(@NonNull final Activity activity) {
        for (MediationAdapter mediationAdapter : mediationAdapters) {
            mediationAdapter.init(activity);
        }
    }

    /**
     * Calls retry no matter what autoFetch is set to. The autoFetch check happens in the show
     * methods before they call this.
     */
    private void internalFetch(@NonNull final MediationAdapter mediationAdapter, @NonNull final MediationType mediationType, @NonNull final Activity activity) {
        Logger.INSTANCE.d("Fetching " + mediationType);
        mediationAdapter.retry(activity);
    }

    /* AdTypes */
    public void showBanner(@NonNull final LantanoMediationBannerView lantanoMediationBannerView, @Nullable final String extra) {
        if (PreConditions.checkInitialized(initialized)) {
            PreConditions.check(lantanoMediationBannerView);
            // Both the show and the retry run inside the view's post, so they happen on the UI
            // thread. The retry casts the view's context to Activity, so the view must have been
            // inflated with an Activity context.
            lantanoMediationBannerView.post(new Runnable() {
                @Override
                public void run() {
                    final String finalExtra = PreConditions.checkExtra(extra);
                    if (!bannerMediationAdapter.show(lantanoMediationBannerView, finalExtra) && autoFetch) {
                        internalFetch(bannerMediationAdapter, MediationType.BANNER, (Activity) lantanoMediationBannerView.getContext());
                    }
                }
            });
        }
    }

    public void showBanner(@NonNull final Activity activity, @Nullable final String extra) {
        if (PreConditions.checkInitialized(initialized)) {
            PreConditions.check(activity);
            // Switches to the UI thread. The interstitial, video and rewarded show methods below
            // instead run on whatever thread calls them.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String finalExtra = PreConditions.checkExtra(extra);
                    if (!bannerMediationAdapter.show(activity, finalExtra) && autoFetch) {
                        internalFetch(bannerMediationAdapter, MediationType.BANNER, activity);
                    }
                }
            });
        }
    }

    public void hideBanner(@NonNull final LantanoMediationBannerView lantanoMediationBannerView) {
        if (PreConditions.checkInitialized(initialized)) {
            PreConditions.check(lantanoMediationBannerView);
            lantanoMediationBannerView.post(new Runnable() {
                @Override
                public void run() {
                    bannerMediationAdapter.hide(lantanoMediationBannerView);
                }
            });
        }
    }

    public void hideBanner(@NonNull final Activity activity) {
        if (PreConditions.checkInitialized(initialized)) {
            PreConditions.check(activity);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerMediationAdapter.hide(activity);
                }
            });
        }
    }

    public void showInterstitial(@NonNull final Activity activity, @Nullable final String extra) {
        if (PreConditions.checkInitialized(initialized)) {
            PreConditions.check(activity);
            // checkExtra turns the nullable extra into the value that is passed to the adapter.
            final String finalExtra = PreConditions.checkExtra(extra);
            if (!interstitialMediationAdapter.show(activity, finalExtra) && autoFetch) {
                internalFetch(interstitialMediationAdapter, MediationType.INTERSTITIAL, activity);
            }
        }
    }

    public void showVideo(@NonNull final Activity activity, @Nullable final String extra) {
        if (PreConditions.checkInitialized(initialized)) {
            PreConditions.check(activity);
            final String finalExtra = PreConditions.checkExtra(extra);
            // In mixed mode, video requests go through showInterstitial, which checks
            // initialization and the extra again, so the video adapter is never used for showing.
            if (remoteMediations.isMixed()) {
                showInterstitial(activity, finalExtra);
            } else {
                if (!videoMediationAdapter.show(activity, finalExtra) && autoFetch) {
                    internalFetch(videoMediationAdapter, MediationType.VIDEO, activity);
                }
            }
        }
    }

    public void showRewardedVideo(@NonNull final Activity activity, @Nullable final String extra) {
        if (PreConditions.checkInitialized(initialized)) {
            PreConditions.check(activity);
            final String finalExtra = PreConditions.checkExtra(extra);
            if (!rewardedMediationAdapter.show(activity, finalExtra) && autoFetch) {
                internalFetch(rewardedMediationAdapter, MediationType.REWARDED_VIDEO, activity);
            }
        }
    }

    /**
     * pause and resume skip the initialization check and forward to every adapter, even before the
     * remote setup has run.
     */
    public void pause() {
        for (MediationAdapter mediationAdapter : mediationAdapters) {
            mediationAdapter.pause();
        }
    }

    public void resume() {
        for (MediationAdapter mediationAdapter : mediationAdapters) {
            mediationAdapter.resume();
        }
    }

    /* Utilities */
    public boolean isAdTypeLoaded(@NonNull final MediationType mediationType) {
        // Returns false when checkInitialized reports not initialized, and also for any enum value
        // that has no case below.
        if (PreConditions.checkInitialized(initialized)) {
            switch (mediationType) {
                case BANNER:
                    return bannerMediationAdapter.isLoaded();
                case INTERSTITIAL:
                    return interstitialMediationAdapter.isLoaded();
                case REWARDED_VIDEO:
                    return rewardedMediationAdapter.isLoaded();
                case VIDEO:
                    return videoMediationAdapter.isLoaded();
            }
        }
        return false;
    }

    /**
     * Each per-type call below checks initialization again and retries its adapter, even when
     * autoFetch is off.
     */
    public void fetch(@NonNull final Activity activity) {
        if (PreConditions.checkInitialized(initialized)) {
            this.fetch(activity, MediationType.BANNER);
            this.fetch(activity, MediationType.INTERSTITIAL);
            this.fetch(activity, MediationType.REWARDED_VIDEO);
            this.fetch(activity, MediationType.VIDEO);
        }
    }

    /**
     * REWARDED_VIDEO is the last case, so leaving out its break does not fall into another case.
     */
    public void fetch(@NonNull final Activity activity, @NonNull final MediationType mediationType) {
        if (PreConditions.checkInitialized(initialized)) {
            switch (mediationType) {
                case BANNER:
                    internalFetch(bannerMediationAdapter, MediationType.BANNER, activity);
                    break;
                case INTERSTITIAL:
                    internalFetch(interstitialMediationAdapter, MediationType.INTERSTITIAL, activity);
                    break;
                case VIDEO:
                    internalFetch(videoMediationAdapter, MediationType.VIDEO, activity);
                    break;
                case REWARDED_VIDEO:
                    internalFetch(rewardedMediationAdapter, MediationType.REWARDED_VIDEO, activity);
            }
        }
    }

    /* TESTING */
    public void initTest(@NonNull final Activity activity, @NonNull final String mediationTestKey) {
        // Does not check initialization. Before the download succeeds it passes the empty
        // Mediations created in the constructor.
        LantanoMediationTestActivityView.start(activity, mediationTestKey, true, false, remoteMediations, bannerMediationAdapter, interstitialMediationAdapter, videoMediationAdapter, rewardedMediationAdapter);
    }

    public void initTest(@NonNull final Activity activity, @NonNull final String mediationTestKey, boolean autoStart) {
        LantanoMediationTestActivityView.start(activity, mediationTestKey, autoStart, false, remoteMediations, bannerMediationAdapter, interstitialMediationAdapter, videoMediationAdapter, rewardedMediationAdapter);
    }

    public void initTest(@NonNull final Activity activity, @NonNull final String mediationTestKey, final boolean autoStart, final boolean autoRefresh) {
        LantanoMediationTestActivityView.start(activity, mediationTestKey, autoStart, autoRefresh, remoteMediations, bannerMediationAdapter, interstitialMediationAdapter, videoMediationAdapter, rewardedMediationAdapter);
    }

    /* Settings */
    public void setLogging(boolean enable) {
        Logger.INSTANCE.setLogging(enable);
    }

    /**
     * This affects only the automatic retry after a failed show. Explicit fetch calls always
     * retry.
     */
    public void setAutoFetch(boolean autoFetch) {
        this.autoFetch = autoFetch;
    }

    /* Getters */
    @NonNull
    public String getVersion() {
        return VERSION;
    }

    /* Listener */
    public boolean isInitialized() {
        return initialized;
    }

    public void addListener(@NonNull LantanoMediationListener lantanoMediationListener) {
        DelegateManager.INSTANCE.addListener(lantanoMediationListener);
    }

    public void removeListener(@NonNull LantanoMediationListener lantanoMediationListener) {
        DelegateManager.INSTANCE.removeListener(lantanoMediationListener);

    }

    public void clearListener() {
        DelegateManager.INSTANCE.clearListener();
    }

    /* Placements    */

    public void setBannerAdPlacements(ArrayList<String> placements) {
        // Changes are stored only while initialized is false. Because init posts the placements as
        // soon as it starts, only values set before init() are sure to be sent.
        if (!initialized){
            placementsData.setBannerAdPlacements(placements);
        }else {
            Logger.INSTANCE.D("LantanoMediation is already initialized, add the placements before");
        }
    }

    public void setInterstitialAdPlacements(ArrayList<String> placements) {
        if (!initialized){
            placementsData.setInterstitialAdPlacements(placements);
        }else {
            Logger.INSTANCE.D("LantanoMediation is already initialized, add the placements before");
        }

    }

    public void setRewardedAdPlacements(ArrayList<String> placements) {
        if (!initialized){
            placementsData.setRewardedAdPlacements(placements);
        }else {
            Logger.INSTANCE.D("LantanoMediation is already initialized, add the placements before");
        }
    }

}
