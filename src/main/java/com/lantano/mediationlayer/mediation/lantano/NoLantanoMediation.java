/*
 * Serves as the single shared helper behind the Lantano banner, interstitial and video adapters.
 * It reports whether the Lantano SDK class is present. It builds the SDK AdConfig for one request
 * from the mediation config, network id, ad type and floor, reading the device orientation and the
 * default WebView user agent along the way. It also filters a config down to the campaign hash and
 * ecpm pairs that go with every analytics event.
 */
package com.lantano.mediationlayer.mediation.lantano;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lantano.adsmobusi2.AdConfig;
import com.lantano.adsmobusi2.AdType;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.mediation.base.utils.HasDependencies;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Single shared helper that builds SDK ad configs and the analytics params for all Lantano
 * adapters.
 */
public enum NoLantanoMediation
        implements DependencyInterface, VersionInterface {
    INSTANCE;

    /**
     * Network ids; NETWORK_GENERAL switches getAdConfig to the bundle based config, and every
     * other id is sent as idnetwork.
     */
    static final int NETWORK_GENERAL  = 1001;
    static final int NETWORK_CROSS    = 1010;
    static final int NETWORK_CUSTOM   = 1011;

    /**
     * Keys read from the mediation Config and written into the SDK config.
     */
    static final String KEY_ID        = "hash";
    static final String KEY_BUNDLE    = "bundle";
    static final String KEY_HASH      = "hashcmpg";
    static final String KEY_USERID    = "idfa";
    static final String KEY_ORIENTATION = "orientation";
    static final String KEY_FILTER_UA = "filtroUA";
    static final String KEY_ECPM      = "ecpm";

    static final String KEY_SSP_ID    = "spp_id";

    @Override
    public boolean hasDependencies() {
        // Checks for the SDK entry class under the NETWORK_GENERAL id.
        return HasDependencies.INSTANCE.check(NoLantanoMediation.NETWORK_GENERAL,
                "com.lantano.adsmobusi2.LantanoAds");
    }

    @Override
    @NonNull
    public 
    String getVersion(@NonNull Context context) {
        // The version string is fixed and only returned when the SDK class is found.
        return (hasDependencies()) ? "3.0.1" : "Unresolved dependencies";
    }

    @NonNull
    public AdConfig getAdConfig(@NonNull Context context, @NonNull Config config,
                                         int networkId, @NonNull AdType adType,
                                         @NonNull float floorEcpm) {
        AdConfig adconfig;

        // The general network sends the app bundle and takes ecpm from the floor argument, so a
        // floor of 0.5 becomes the text 0.5. Every other network sends the app hash, network id,
        // campaign hash, user id and the ecpm from the config.
        if (networkId == NoLantanoMediation.NETWORK_GENERAL) {
            // get unique id;
            String bundle = String.valueOf(config.get(NoLantanoMediation.KEY_BUNDLE));
            // instantiate add config;
            adconfig = new AdConfig(context, adType, bundle);

            // set filter ua
            adconfig.add(NoLantanoMediation.KEY_FILTER_UA, getDefaultUserAgent(context));

            // set spp_id
            adconfig.add( KEY_SSP_ID, String.valueOf(config.get(KEY_SSP_ID)));

            // set tracker ecpm
            adconfig.add(NoLantanoMediation.KEY_ECPM, String.valueOf(floorEcpm));

            // Any orientation other than portrait, including an undefined one, is sent as
            // landscape.
            adconfig.add(NoLantanoMediation.KEY_ORIENTATION,
                    (context.getApplicationContext().getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) ? "portrait" : "landscape");

        } else {
            // get unique id & hash;
            String id   = String.valueOf(config.get(NoLantanoMediation.KEY_ID));
            String hash = String.valueOf(config.get(NoLantanoMediation.KEY_HASH));
            // An ecpm of exactly 1 is sent as an empty string, so 1 becomes empty while 2.5 is
            // sent unchanged.
            String ecpm = String.valueOf(config.get(NoLantanoMediation.KEY_ECPM));

            // instantiate add config;
            adconfig = new AdConfig.Builder(context, adType)
                    .add("hashapp", id)
                    .add("idnetwork", String.valueOf(networkId))
                    .add(NoLantanoMediation.KEY_HASH, hash)
                    .add(NoLantanoMediation.KEY_FILTER_UA, getDefaultUserAgent(context))
                    .add(NoLantanoMediation.KEY_ECPM, (ecpm.equals("1") ? "" : ecpm))
                    .add(NoLantanoMediation.KEY_USERID, Analytics.INSTANCE.getUserId())
                    .add(NoLantanoMediation.KEY_ORIENTATION,
                            (context.getApplicationContext().getResources().getConfiguration().orientation
                                    == Configuration.ORIENTATION_PORTRAIT) ? "portrait" : "landscape")
                    .build();
        }

        return adconfig;
    }

    @NonNull
    public List<Pair<String, String>> createCustomAnalyticsParams(AdConfig adConfig) {
        List<Pair<String, String>> customParams = new ArrayList<>();
        // Keeps pairs whose key is hashcmpg or ecpm, in config order and with duplicates; for
        // example hashapp x, hashcmpg h, ecpm 2 gives hashcmpg h, ecpm 2. A config from the
        // general branch gets no hashcmpg from getAdConfig.
        for (Pair<String, String> pair: adConfig.get()) {
            if (pair.first.equals(NoLantanoMediation.KEY_HASH)) {
                customParams.add(pair);
            }
            if (pair.first.equals(NoLantanoMediation.KEY_ECPM)) {
                customParams.add(pair);
            }
        }
        return customParams;
    }

    public String getDefaultUserAgent(@NonNull Context context) {
        String user_agent_default;

        // API 17 added the static getDefaultUserAgent, which needs no WebView.
        if (Build.VERSION.SDK_INT >= 17) {
            user_agent_default = WebSettings.getDefaultUserAgent(context);

        } else {
            // older platforms: build WebSettings through its hidden constructor
            try {
                Constructor<WebSettings> constructor = WebSettings.class
                        .getDeclaredConstructor(Context.class, WebView.class);
                // The constructor is not public, so access is opened for the call and closed again
                // in finally even if newInstance throws.
                constructor.setAccessible(true);
                try {
                    // A null WebView is passed since only the settings object is needed to read
                    // the user agent string.
                    WebSettings settings = constructor.newInstance(context, null);
                    user_agent_default = settings.getUserAgentString();
                } finally {
                    constructor.setAccessible(false);
                }
            } catch (Exception e) {
                // Any failure of the reflective path falls back to creating a real WebView and
                // reading its settings.
                user_agent_default = new WebView(context).getSettings().getUserAgentString();
            }
        }

        return user_agent_default;
    }

}
