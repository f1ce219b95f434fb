/*
 * Holds the app's banner, interstitial and rewarded placement name lists and posts them as one
 * JSON object through Request.postPlacements. Setters replace a list reference with the caller's
 * ArrayList, without copying it. sendPlacements builds the JSON on its own worker thread, so it
 * reads the lists as they are when that thread runs.
 */
package com.lantano.mediationlayer;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.network.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacementsData {


    private ArrayList<String> bannerPlacements;
    private ArrayList<String> interstitialsPlacements;
    private ArrayList<String> rewardedPlacements;

    /**
     * Starts with empty lists, so a send with no setter calls posts three empty arrays.
     */
    public PlacementsData(){
        this.bannerPlacements = new ArrayList<>();
        this.interstitialsPlacements = new ArrayList<>();
        this.rewardedPlacements = new ArrayList<>();
    }

    public void setBannerAdPlacements(ArrayList<String> placements) {
        this.bannerPlacements = placements;
    }

    public void setInterstitialAdPlacements(ArrayList<String> placements) {
        this.interstitialsPlacements = placements;
    }

    public void setRewardedAdPlacements(ArrayList<String> placements) {
        this.rewardedPlacements = placements;
    }

    /**
     * The post runs on a new thread so that network IO stays off the calling thread. Nothing is
     * returned to the caller and nothing reports success or failure.
     */
    public void sendPlacements(@NonNull final String appKey, @NonNull final String adapterVersion){
        new Thread(new Runnable() {
            @Override
            public void run() {

                Request.postPlacements(appKey, getPlacementJSON().toString(), adapterVersion);
            }
        }).start();
    }

    /**
     * The object has the keys banner, interstitial and rewardedVideo. If put throws, the stack
     * trace is printed and the keys added so far are still returned.
     */
    private JSONObject getPlacementJSON(){
        JSONObject json = new JSONObject();
        try {
            json.put("banner", new JSONArray(bannerPlacements));
            json.put("interstitial", new JSONArray(interstitialsPlacements));
            json.put("rewardedVideo", new JSONArray(rewardedPlacements));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
