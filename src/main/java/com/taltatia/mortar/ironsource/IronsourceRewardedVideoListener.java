/*
 * Forwards LevelPlay rewarded-ad events to an INativeBridge and logs each one. Load success and
 * failure are only logged and never sent as RewardedAdLoaded. A display failure is sent as
 * RewardedAdClosed, the same call a normal close makes. Rewards and clicks go to their own bridge
 * calls.
 */
package com.taltatia.mortar.ironsource;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

public class IronsourceRewardedVideoListener implements LevelPlayRewardedAdListener {
    private final ILog mLog;
    private final INativeBridge mNativeBridge;

    public IronsourceRewardedVideoListener(ILog log, INativeBridge nativeBridge) {
        mLog = log;
        mNativeBridge = nativeBridge;
    }

    @Override
    public void onAdLoaded(LevelPlayAdInfo adInfo) {
        mLog.Log("IronSource Mediation: Rewarded video availability changed: (true)\n");
    }

    @Override
    public void onAdClosed(LevelPlayAdInfo adInfo) {
        mLog.Log("IronSource Mediation: Rewarded video closed");
        mNativeBridge.RewardedAdClosed();
    }

    @Override
    public void onAdLoadFailed(LevelPlayAdError error) {
        mLog.Log("IronSource Mediation: Rewarded video availability changed: (false)");
    }

    @Override
    public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
        mLog.Log("IronSource Mediation: Rewarded video show failed with error: " + error);
        // Ending a failed display with a close gives the game the same end signal as a
        // shown-and-closed ad.
        mNativeBridge.RewardedAdClosed();
    }

    @Override
    public void onAdDisplayed(LevelPlayAdInfo adInfo) {
        mLog.Log("IronSource Mediation: Rewarded video opened");
    }

    @Override
    public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo) {
        mLog.Log("IronSource Mediation: Rewarded video rewarded");
        // The reward is reported separately from the close, so the game may get both for one ad.
        mNativeBridge.RewardEarned();
    }

    @Override
    public void onAdClicked(LevelPlayAdInfo adInfo) {
        mLog.Log("IronSource Mediation: Rewarded video clicked!");
        mNativeBridge.RewardedAdClicked();
    }
}
