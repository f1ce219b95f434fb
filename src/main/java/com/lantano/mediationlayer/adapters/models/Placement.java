package com.lantano.mediationlayer.adapters.models;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement of the app, as the set-up lists it, with the custom campaigns it shows.
 */
public final class Placement {

    private final String name;
    private final boolean active;
    private final List<String> campaigns;

    public Placement() {
        this("", true, new ArrayList<String>());
    }

    public Placement(@NonNull String name, boolean active, @NonNull List<String> campaigns) {
        this.name = name;
        this.active = active;
        this.campaigns = campaigns;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    @NonNull
    public List<String> getCampaigns() {
        return campaigns;
    }
}
