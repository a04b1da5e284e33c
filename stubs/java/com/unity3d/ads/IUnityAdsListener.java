// Stand-in for Unity Ads 2.x/3.x (an ad service, not served): placements are ready once initialised, and a shown ad plays to the end.
package com.unity3d.ads;

public interface IUnityAdsListener
{
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
