/*
 * Collects ad request parameters as an ordered list of key and value pairs. The list is built
 * either by the constructor that adds format and bundle, or by Builder, which adds only the format
 * and leaves the rest to add. Pairs are appended in call order, and keys may repeat.
 */
package com.lantano.adsmobusi2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The POST parameters of an ad request. The format is sent as the back end's number
 * (ordinal + 1); a config without "idnetwork" is for the general network (SSP).
 */
public final class AdConfig {

    static final String KEY_FORMAT = "format";
    static final String KEY_BUNDLE = "bundle";
    static final String KEY_NETWORK = "idnetwork";

    private final List<Pair<String, String>> params;

    public AdConfig(@NonNull AdType adType, @NonNull List<Pair<String, String>> params) {
        this.params = params;
    }

    public AdConfig(@NonNull Context context, @NonNull AdType adType, @NonNull String bundle) {
        // The list created here is the one get later returns, so callers of get see and can change
        // the live parameters. The first constructor likewise keeps the caller's own list.
        this(adType, new ArrayList<Pair<String, String>>());
        // Format is ordinal plus one: BANNER sends "1", INTERSTITIAL "2", VIDEO "3".
        add(KEY_FORMAT, String.valueOf(adType.ordinal() + 1));
        add(KEY_BUNDLE, bundle);
    }

    public void add(@NonNull String key, @Nullable String value) {
        params.add(new Pair<>(key, value));
    }

    @NonNull
    public List<Pair<String, String>> get() {
        return params;
    }

    /**
     * @return the network of "idnetwork", GENERAL without it.
     */
    @Nullable
    public NetworkType getNetwork() {
        // The first "idnetwork" pair in insertion order decides; its value is parsed as a decimal
        // integer before NetworkType.fromInteger maps it.
        for (Pair<String, String> pair : params) {
            if (KEY_NETWORK.equals(pair.first)) {
                return NetworkType.fromInteger(Integer.parseInt(pair.second));
            }
        }
        return NetworkType.GENERAL;
    }

    public static final class Builder {

        private final AdConfig adConfig;

        public Builder(@NonNull Context context, @NonNull AdType adType) {
            adConfig = new AdConfig(adType, new ArrayList<Pair<String, String>>());
            adConfig.add(KEY_FORMAT, String.valueOf(adType.ordinal() + 1));
        }

        @NonNull
        public Builder add(@NonNull String key, @Nullable String value) {
            adConfig.add(key, value);
            return this;
        }

        @NonNull
        public AdConfig build() {
            return adConfig;
        }
    }
}
