/*
 * Holds parsed mediation settings: one config list per ad kind, the rnd setting, groups of
 * placements, and the mixed and direct-mode flags. The full constructor copies each given list
 * into its own final list. The getters return those lists directly, so callers can change them.
 * The empty constructor leaves every list empty, both flags false and rnd set to a new Rnd.
 */
package com.lantano.mediationlayer.adapters.models;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class Mediations {

    private boolean mixed = false;
    private boolean directMode = false;
    private Rnd rnd = new Rnd();
    /**
     * The outer list is copied, but the inner placement lists are the same objects the caller
     * passed in.
     */
    private final List<List<Placement>> placements = new ArrayList<>();
    private final List<Config> mediationBanners = new ArrayList<>();
    private final List<Config> mediationInterstitials = new ArrayList<>();
    private final List<Config> mediationVideos = new ArrayList<>();
    private final List<Config> mediationRewardedVideos = new ArrayList<>();

    public Mediations(){
    }

    public Mediations(boolean mixed,
                      @NonNull Rnd rnd,
                      @NonNull List<Config> mediationBanners,
                      @NonNull List<Config> mediationInterstitials,
                      @NonNull List<Config> mediationVideos,
                      @NonNull List<Config> mediationRewardedVideos,
                      @NonNull List<List<Placement>> placements, boolean directMode) {
        this.mixed = mixed;
        this.directMode = directMode;
        // rnd is stored by reference, unlike the lists, which are copied.
        this.rnd = rnd;
        this.mediationBanners.addAll(mediationBanners);
        this.mediationInterstitials.addAll(mediationInterstitials);
        this.mediationVideos.addAll(mediationVideos);
        this.mediationRewardedVideos.addAll(mediationRewardedVideos);
        this.placements.addAll(placements);
    }

    @NonNull
    public List<Config> getMediationBanners() {
        return mediationBanners;
    }

    @NonNull
    public List<Config> getMediationInterstitials() {
        return mediationInterstitials;
    }

    @NonNull
    public List<Config> getMediationVideos() {
        return mediationVideos;
    }

    @NonNull
    public List<Config> getMediationRewardedVideos() {
        return mediationRewardedVideos;
    }


    public boolean isMixed() {
        return mixed;
    }

    public boolean isDirectMode() {
        return directMode;
    }

    @NonNull
    public Rnd getRnd() {
        return rnd;
    }

    @NonNull
    public List<List<Placement>> getPlacements() { return placements; }
}
