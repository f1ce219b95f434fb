/*
 * Holds one waterfall entry whose fields are set once in the constructor. The key map is stored as
 * given, and getConfig returns that same map.
 */
package com.lantano.mediationlayer.adapters.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lantano.mediationlayer.MediationType;

import java.util.HashMap;
import java.util.List;

/**
 * One waterfall entry of the set-up: the network id, the format it serves and the network's keys.
 */
public final class Config {

    private static final String KEY_CAMPAIGN = "hashcmpg";

    private final int name;
    private final MediationType type;
    private final HashMap<String, Object> config;

    public Config() {
        // The no-argument form gives network id 0 and a null type, and ReflectionMediationAdapter
        // treats a null type as matching any format.
        this(0, null, new HashMap<String, Object>());
    }

    public Config(int name, @Nullable MediationType type, @NonNull HashMap<String, Object> config) {
        this.name = name;
        this.type = type;
        this.config = config;
    }

    public int getName() {
        return name;
    }

    @Nullable
    public MediationType getType() {
        return type;
    }

    @Nullable
    public Object get(@NonNull String key) {
        return config.get(key);
    }

    @NonNull
    public HashMap<String, Object> getConfig() {
        return config;
    }

    public boolean hasCampaign(@NonNull List<String> campaigns) {
        // The value is turned into text with String.valueOf, so a stored 42 matches "42", and a
        // missing key becomes the text "null".
        return campaigns.contains(String.valueOf(config.get(KEY_CAMPAIGN)));
    }
}
