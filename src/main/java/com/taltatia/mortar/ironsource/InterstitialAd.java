/*
 * Wraps one LevelPlay interstitial ad unit for use in AdUnitCollection. The SDK listener's
 * callbacks update the volatile state for loading, display success and ad info. Load outcomes go
 * to the mOnAdLoaded consumer, while display failures, clicks and closes go straight to the
 * IAdUnitListener. LoadAd starts a request only when no ad is ready and none is in flight.
 * GetRevenue reads the latest ad info so the collection can rank ready units.
 */
package com.taltatia.mortar.ironsource;

import com.taltatia.mortar.MortarGameActivity;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.util.function.Consumer;

public class InterstitialAd implements IAdUnit {
    private final IAdUnitListener mListener;
    private final LevelPlayInterstitialAd mInterstitialAd;
    private final Consumer<Boolean> mOnAdLoaded;
    /**
     * Set when the ad is displayed, reported on close and then reset, so a close after a display
     * reports true.
     */
    private volatile boolean mInterstitialSuccess = false;
    /**
     * True from loadAd until the loaded or load-failed callback.
     */
    private volatile boolean mLoading = false;
    /**
     * Latest ad info from a load or an info change; cleared on load failure, so the revenue drops
     * to 0.
     */
    private volatile LevelPlayAdInfo mAdInfo = null;
    private final ILog mLog;

    public InterstitialAd(String interstitialAdUnitId, IAdUnitListener listener, Consumer<Boolean> onAdLoaded, ILog log) {
        mListener = listener;
        mOnAdLoaded = onAdLoaded;
        mLog = log;
        mInterstitialAd = new LevelPlayInterstitialAd(interstitialAdUnitId);
        mInterstitialAd.setListener(new LevelPlayInterstitialAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo adInfo) {
                mLoading = false;
                mAdInfo = adInfo;
                mLog.Log("LevelPlay: Interstitial {0} has been loaded, revenue = {1}", GetId(), GetRevenue());
                mOnAdLoaded.accept(true);
            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError error) {
                mLog.Log("LevelPlay: Interstitial {0} failed to loaded", GetId());
                // mLoading is cleared before the result is passed on, so the collection no longer
                // counts this unit as loading; otherwise its own failure would always find a unit
                // still loading and never be reported.
                mLoading = false;
                mAdInfo = null;
                mOnAdLoaded.accept(false);
            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo adInfo) {
                mLog.Log("LevelPlay: Interstitial {0} has been shown successfully", GetId());
                mInterstitialSuccess = true;
            }

            @Override
            public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
                mLog.Log("LevelPlay: Interstitial {0} failed to show", GetId());
                mInterstitialSuccess = false;
                // A failed display is reported as an unsuccessful close right away.
                mListener.OnAdClosed(false);
            }

            @Override
            public void onAdClicked(LevelPlayAdInfo adInfo) {
                mLog.Log("LevelPlay: Interstitial {0} was clicked", GetId());
                mListener.OnAdClicked();
            }

            @Override
            public void onAdClosed(LevelPlayAdInfo adInfo) {
                mLog.Log("LevelPlay: Interstitial {0} was closed", GetId());
                // Reports whether onAdDisplayed ran for this show, then resets the flag for the
                // next one.
                mListener.OnAdClosed(mInterstitialSuccess);
                mInterstitialSuccess = false;
            }

            @Override
            public void onAdInfoChanged(LevelPlayAdInfo adInfo) {
                // Later GetRevenue calls use the new revenue when the collection ranks ready
                // units.
                mAdInfo = adInfo;
                mLog.Log("LevelPlay: Interstitial {0} has been changed, revenue = {1}", GetId(), GetRevenue());
            }
        });
    }

    @Override
    public String GetId() {
        return mInterstitialAd.getAdUnitId();
    }

    @Override
    public double GetRevenue() {
        if (mAdInfo != null) {
            return mAdInfo.getRevenue();
        }

        // A unit with no ad info ranks lowest in the collection's revenue comparison.
        return 0.0;
    }

    @Override
    public boolean IsReady() {
        return mInterstitialAd.isAdReady();
    }

    @Override
    public boolean IsLoading() {
        return mLoading;
    }

    @Override
    public void LoadAd() {
        // When the request is skipped, no load callback follows.
        if (!this.IsReady() && !mLoading) {
            mLog.Log("LevelPlay: Loading interstitial: {0}", mInterstitialAd.getAdUnitId());
            mLoading = true;
            mInterstitialAd.loadAd();
        } else {
            mLog.Log("LevelPlay: Not loading interstitial: {0}, ready = {1}, loading = {2}", GetId(), IsReady(), mLoading);
        }
    }

    @Override
    public boolean ShowAd(String requester) {
        // When no ad is ready, the listener gets a failed close and the method returns false
        // without asking the SDK.
        if (!this.IsReady()) {
            mLog.Log("No ads available at " + requester);
            mListener.OnAdClosed(false);
            return false;
        }

        mLog.Log("LevelPlay: Showing interstitial: {0} at {1}", GetId(), requester);
        mInterstitialAd.showAd(MortarGameActivity.sActivity, requester);
        return true;
    }
}
