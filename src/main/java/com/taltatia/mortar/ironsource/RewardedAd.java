/*
 * Wraps one LevelPlay rewarded ad unit so the game can load it, show it at a placement and hear
 * how it ended. The constructor registers an SDK listener whose callbacks update the shared state
 * (mLoading, mAdInfo, mRewardedSuccess) and pass events on to the supplied Listener and the
 * onAdLoaded consumer. LoadAd starts a request and ShowAd displays a ready ad. Closing an ad
 * clears the state and calls LoadAd again, so a new ad is requested after each show.
 */
package com.taltatia.mortar.ironsource;

import com.taltatia.mortar.MortarGameActivity;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.function.Consumer;

public class RewardedAd implements IAdUnit {
    public interface Listener extends IAdUnitListener {
        void OnRewardEarned();
    }

    /**
     * Set true when the ad is displayed and handed to OnAdClosed on close, so a display failure or
     * an ad that never appeared reports false.
     */
    private volatile boolean mRewardedSuccess = false;
    /**
     * True from a loadAd request until a load callback or a close; it stops LoadAd from sending a
     * second request while one is pending.
     */
    private volatile boolean mLoading = false;
    /**
     * Holds the latest info from a load or info-changed callback. It is null before loading, after
     * a failed load and after a close, and then GetRevenue returns 0.
     */
    private volatile LevelPlayAdInfo mAdInfo = null;

    private final LevelPlayRewardedAd mRewardedAd;
    private final ILog mLog;
    private final Listener mListener;
    private final Consumer<Boolean> mOnAdLoaded;

    public RewardedAd(String id, Listener listener, Consumer<Boolean> onAdLoaded, ILog log) {
        mListener = listener;
        mOnAdLoaded = onAdLoaded;
        mLog = log;

        mRewardedAd = new LevelPlayRewardedAd(id);
        mRewardedAd.setListener(
            new LevelPlayRewardedAdListener() {
                @Override
                public void onAdLoaded(LevelPlayAdInfo adInfo) {
                    mLoading = false;
                    mAdInfo = adInfo;
                    mLog.Log("LevelPlay: Rewarded {0} loaded, revenue = {1}", GetId(), GetRevenue());
                    mOnAdLoaded.accept(true);
                }

                @Override
                public void onAdLoadFailed(LevelPlayAdError adError) {
                    mLoading = false;
                    mAdInfo = null;
                    mLog.Log("LevelPlay: Rewarded {0} failed to load", GetId());
                    mOnAdLoaded.accept(false);
                }

                @Override
                public void onAdDisplayed(LevelPlayAdInfo adInfo) {
                    mLog.Log("LevelPlay: Rewarded {0} displayed", GetId());
                    mRewardedSuccess = true;
                }

                @Override
                public void onAdDisplayFailed(LevelPlayAdError adError, LevelPlayAdInfo adInfo) {
                    mLog.Log("LevelPlay: Rewarded {0} failed to show", GetId());
                    mRewardedSuccess = false;
                    mListener.OnAdClosed(false);
                }

                @Override
                public void onAdClicked(LevelPlayAdInfo adInfo) {
                    mLog.Log("LevelPlay: Rewarded {0} clicked", GetId());
                    mListener.OnAdClicked();
                }

                @Override
                public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo) {
                    mLog.Log("LevelPlay: Rewarded {0} granted reward {1} - {2}", GetId(), reward.getName(), reward.getAmount());
                    mListener.OnRewardEarned();
                }

                @Override
                public void onAdClosed(LevelPlayAdInfo adInfo) {
                    mLog.Log("LevelPlay: Rewarded {0} closed", GetId());
                    // The flag is reported before it is reset. The state is cleared so that
                    // LoadAd's guard passes unless the SDK still reports an ad ready.
                    mListener.OnAdClosed(mRewardedSuccess);
                    mRewardedSuccess = false;
                    mAdInfo = null;
                    mLoading = false;
                    LoadAd();
                }

                @Override
                public void onAdInfoChanged(LevelPlayAdInfo adInfo) {
                    mAdInfo = adInfo;
                    mLog.Log("LevelPlay: Rewarded {0} info changed, revenue = {1}", GetId(), GetRevenue());
                }
            });
    }

    @Override
    public String GetId() {
        return mRewardedAd.getAdUnitId();
    }

    @Override
    public double GetRevenue() {
        return mAdInfo != null ?  mAdInfo.getRevenue() : 0;
    }

    @Override
    public boolean IsLoading() {
        return mLoading;
    }

    @Override
    public boolean IsReady() {
        return mRewardedAd.isAdReady();
    }

    @Override
    public void LoadAd() {
        // Skips the request when an ad is ready or a load is in flight, so repeated calls,
        // including the reload in onAdClosed, do not stack requests.
        if (IsReady() || mLoading) {
            mLog.Log("LevelPlay: Ad already loaded: {0}", GetId());
            return;
        }


        mLoading = true;
        mLog.Log("LevelPlay: Loading rewarded: {0}", GetId());
        mRewardedAd.loadAd();
    }

    @Override
    public boolean ShowAd(String placement) {
        if (IsReady()) {
            mLog.Log("LevelPlay: Showing rewarded: {0} at {1}", GetId(), placement);
            mRewardedAd.showAd(MortarGameActivity.sActivity, placement);
            return true;
        }

        mLog.Log("No ads available at " + placement);
        // With no ready ad the listener still gets OnAdClosed(false), so a caller waiting for a
        // close callback is released on both paths.
        mListener.OnAdClosed(false);
        return false;
    }
}
