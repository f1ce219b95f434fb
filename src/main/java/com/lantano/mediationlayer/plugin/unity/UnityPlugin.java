/*
 * Bridges a Unity host to the LantanoMediation singleton. Each static call forwards to
 * LantanoMediation.INSTANCE, and int ad-type codes are turned into MediationType by ordinal.
 * Events come back through one static LantanoMediationListener. It posts each callback onto the
 * stored activity's UI thread and passes it to the registered UnityPluginListener, with
 * MediationType reduced to its ordinal. The Unity listener and the activity are static state
 * shared by all calls. An init overload must store the activity before any callback is posted, and
 * a listener must be set through init or setListener before events reach Unity.
 */
package com.lantano.mediationlayer.plugin.unity;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.LantanoMediation;
import com.lantano.mediationlayer.adapters.models.Info;
import com.lantano.mediationlayer.delegates.LantanoMediationListener;

import java.util.ArrayList;
import java.util.HashMap;

public class UnityPlugin {
    /**
     * Unity-side receiver shared by every callback below; while it is null, each event from
     * LantanoMediation is dropped without being posted.
     */
    private static UnityPluginListener unityPluginListenerStatic;
    /**
     * Activity whose UI thread runs each forwarded callback; only the two init overloads assign
     * it, and the initTest overloads leave it unchanged.
     */
    private static Activity unityActivity;
    /**
     * One fixed instance, so clearing and re-adding it in init or setListener never registers a
     * second copy. Each callback checks for a Unity listener, then posts the call to
     * unityActivity's UI thread.
     */
    private static final LantanoMediationListener lantanoMediationListener = new LantanoMediationListener() {
        @Override
        public void onInit(final boolean state) {
            if (unityPluginListenerStatic != null) {
                unityActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        unityPluginListenerStatic.onInit(state);
                    }
                });

            }
        }

        @Override
        public void onMediationTypeLoad(@NonNull final MediationType type) {
            if (unityPluginListenerStatic != null) {
                unityActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Unity receives the enum ordinal, so its int codes must follow
                        // MediationType declaration order; isAdTypeLoaded and fetch(activity, int)
                        // map ints back the same way.
                        unityPluginListenerStatic.onMediationTypeLoad(type.ordinal());
                    }
                });
            }
        }

        @Override
        public void onError(@NonNull final String description, @NonNull final MediationType type, @NonNull final String extra) {
            if (unityPluginListenerStatic != null) {
                unityActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The third argument Unity receives here is the mediation's extra string,
                        // passed into the parameter declared as adapterId.
                        unityPluginListenerStatic.onError(description, type.ordinal(), extra);
                    }
                });
            }
        }

        @Override
        public void onClose(@NonNull final MediationType type, @NonNull final String adapterId, @Nullable final String name) {
            if (unityPluginListenerStatic != null) {
                unityActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        unityPluginListenerStatic.onClose(type.ordinal(), adapterId, name);
                    }
                });
            }
        }

        @Override
        public void onClick(@NonNull final MediationType type, @NonNull final String adapterId, @Nullable final String name) {
            if (unityPluginListenerStatic != null) {
                unityActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        unityPluginListenerStatic.onClick(type.ordinal(), adapterId, name);
                    }
                });
            }
        }

        @Override
        public void onShow(@NonNull final MediationType type, @NonNull final String adapterId, @NonNull final String extra, @NonNull final Info info) {
            if (unityPluginListenerStatic != null) {
                // Any exception while reading width and height is swallowed, and then Unity gets
                // no onShow for this event.
                try {
                    HashMap<String, Object> infoHashMap = info.getInfo();
                    // A missing key gives 0. The cast unboxes the stored Object, so a value that
                    // is not an Integer throws and is caught below. Example: a map holding only
                    // width 320 gives width 320 and height 0.
                    final int width = infoHashMap.containsKey("width") ? (int) infoHashMap.get("width") : 0;
                    final int height = infoHashMap.containsKey("height") ? (int) infoHashMap.get("height") : 0;
                    unityActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            unityPluginListenerStatic.onShow(type.ordinal(), adapterId, extra, width, height);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onReward(@NonNull final MediationType type, @NonNull final String adapterId, @NonNull final String extra) {
            if (unityPluginListenerStatic != null) {
                unityActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        unityPluginListenerStatic.onReward(type.ordinal(), adapterId, extra);
                    }
                });
            }
        }
    };

    /**
     * Registers no plugin listener, so events reach Unity only after setListener. LantanoMediation
     * is initialised before the activity is stored.
     */
    public static void init(@NonNull Activity activity, @NonNull String id) {
        LantanoMediation.INSTANCE.init(activity, id);
        unityActivity = activity;
    }

    public static void init(@NonNull Activity activity, @NonNull String id,
                            @NonNull UnityPluginListener unityPluginListener) {
        // Both fields are set and the listener is registered before LantanoMediation.init runs.
        // This lets events raised during init find a listener and an activity.
        unityPluginListenerStatic = unityPluginListener;
        unityActivity = activity;
        // Clearing first drops every listener registered on LantanoMediation, not only this
        // plugin's.
        LantanoMediation.INSTANCE.clearListener();
        LantanoMediation.INSTANCE.addListener(lantanoMediationListener);
        LantanoMediation.INSTANCE.init(activity, id);
    }

    /**
     * Test initialisation is forwarded as is; no activity or listener is stored.
     */
    public static void initTest(@NonNull Activity activity, @NonNull String id) {
        LantanoMediation.INSTANCE.initTest(activity, id);
    }

    public static void initTest(@NonNull Activity activity, @NonNull String id, boolean autoStart) {
        LantanoMediation.INSTANCE.initTest(activity, id, autoStart);
    }

    public static void initTest(@NonNull Activity activity, @NonNull String id, boolean autoStart, boolean autoFetch) {
        LantanoMediation.INSTANCE.initTest(activity, id, autoStart, autoFetch);
    }

    public static void showBanner(@NonNull Activity activity, @NonNull String position) {
        LantanoMediation.INSTANCE.showBanner(activity, position);
    }

    public static void hideBanner(@NonNull Activity activity){
        LantanoMediation.INSTANCE.hideBanner(activity);
    }

    public static void showInterstitial(@NonNull Activity activity, @Nullable String key) {
        LantanoMediation.INSTANCE.showInterstitial(activity, key);
    }

    public static void showRewardedVideo(@NonNull Activity activity, @Nullable String key) {
        LantanoMediation.INSTANCE.showRewardedVideo(activity, key);
    }

    public static void showVideo(@NonNull Activity activity, @Nullable String key) {
        LantanoMediation.INSTANCE.showVideo(activity, key);
    }

    public static void pause() {
        LantanoMediation.INSTANCE.pause();
    }

    public static void resume() {
        LantanoMediation.INSTANCE.resume();
    }

    public static boolean isAdTypeLoaded(int type) {
        // A code at or above the number of MediationType values returns false without asking
        // LantanoMediation. For example, with four values, code 4 gives false.
        return type < MediationType.values().length ? LantanoMediation.INSTANCE.isAdTypeLoaded(MediationType.values()[type]) : false;
    }

    public static void fetch(@NonNull Activity activity) {
        LantanoMediation.INSTANCE.fetch(activity);
    }

    public static void fetch(@NonNull Activity activity, int type) {
        // The int is used directly as an index into MediationType.values(), with no range check
        // here.
        LantanoMediation.INSTANCE.fetch(activity, MediationType.values()[type]);
    }

    public static void setLogging(boolean set) {
        LantanoMediation.INSTANCE.setLogging(set);
    }

    public static void setAutoFetch(boolean b) {
        LantanoMediation.INSTANCE.setAutoFetch(b);
    }

    /**
     * Replaces the Unity listener and re-registers the bridge. It does not set unityActivity, so
     * callbacks use whatever activity an earlier init stored.
     */
    public static void setListener(@NonNull UnityPluginListener unityPluginListener) {
        unityPluginListenerStatic = unityPluginListener;
        LantanoMediation.INSTANCE.clearListener();
        LantanoMediation.INSTANCE.addListener(lantanoMediationListener);
    }

    public static void setBannerAdPlacements(ArrayList<String> placements) {
        LantanoMediation.INSTANCE.setBannerAdPlacements(placements);
    }

    public static void setInterstitialAdPlacements(ArrayList<String> placements) {
        LantanoMediation.INSTANCE.setInterstitialAdPlacements(placements);
    }

    public static void setRewardedAdPlacements(ArrayList<String> placements) {
        LantanoMediation.INSTANCE.setRewardedAdPlacements(placements);
    }

    /**
     * In each method, type is a MediationType ordinal; the String arguments arrive in the order
     * the bridge callbacks pass them.
     */
    interface UnityPluginListener {
        void onInit(boolean state);

        void onMediationTypeLoad(int type);

        void onError(@NonNull String description, int type, @NonNull String adapterId);

        void onClose(int type, @NonNull String adapterId, @Nullable String key);

        void onClick(int type, @NonNull String adapterId, @Nullable String key);

        void onShow(int type, @NonNull String adapterId, @NonNull String key, int width, int height);

        void onReward(int type, @NonNull String adapterId, @NonNull String key);
    }
}
