// Stand-in for the Unity Ads SDK, which is not available here: only the members this project calls.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    /**
     * The second argument names the placement the error is about.
     */
    void onUnityAdsError(UnityAds.UnityAdsError error, String placementId);
}
