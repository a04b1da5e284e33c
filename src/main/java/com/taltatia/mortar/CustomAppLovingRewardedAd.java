/*
 * Wraps one AppLovin incentivized interstitial for a single load-and-show cycle and acts as its
 * load, display, reward and playback listener. Load and Show hand this object to the SDK. Its
 * callbacks then record playback success in m_success and the server's reward verdict in
 * m_rewardValid. Close is reached from adHidden or userDeclinedToViewAd. It reports the combined
 * outcome to Provider_AppLovinBackend under the NativeGameLib lock, clears the backend's
 * reference, and nulls its own ad so later calls do nothing. Load results go straight to the
 * backend from adReceived and failedToReceiveAd.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Map;

class CustomAppLovingRewardedAd implements
                                            AppLovinAdDisplayListener,
                                            AppLovinAdLoadListener,
                                            AppLovinAdRewardListener,
                                            AppLovinAdVideoPlaybackListener
{
    //*****************************************************************************
    // m_rewardedAd
    //*****************************************************************************
    private AppLovinIncentivizedInterstitial  m_rewardedAd = null;

    //*****************************************************************************
    // m_success
    //*****************************************************************************
    private boolean                     m_success = false;

    //*****************************************************************************
    // m_rewardValid
    // AppLovin lets the server asynchronously decde whether to give the reward or
    // not, this lets us know what it decides
    //*****************************************************************************
    private boolean                     m_rewardValid = false;

    //*****************************************************************************
    // CustomAppLovingRewardedAd
    //*****************************************************************************
    public CustomAppLovingRewardedAd(AppLovinIncentivizedInterstitial rewardedAd)
    {
        // The constructor is the only place m_rewardedAd is set, so after Close nulls it this
        // wrapper cannot be reused; the backend creates a new one for each LoadAd.
        m_rewardedAd = rewardedAd;
    }

    //*****************************************************************************
    // Close
    //*****************************************************************************
    public void Close()
    {
        // Both adHidden and userDeclinedToViewAd call Close. Because m_rewardedAd is nulled at the
        // end and never set again, only the first call reports to native and the rest just log and
        // return.
        if ( m_rewardedAd == null )
        {
            Log.d("Provider_AppLovinBackend", "Applovin has already closed the ad");
            return;
        }
        synchronized (NativeGameLib.GetSyncObj())
        {
            // A reward needs both flags. Playback success true with validationRequestFailed gives
            // false. So does success true with no verification callback before the hide, because
            // m_rewardValid starts false.
            Provider_AppLovinBackend.AdClosed(m_success && m_rewardValid);
        }
        // This runs outside the lock. It clears the backend's current wrapper, so a later ShowAd
        // without a new LoadAd reports AdClosed(false) instead of reusing this ad.
        Provider_AppLovinBackend.OnClose();
        // Nulling this ad marks the wrapper closed, which makes the guard above reject any repeat
        // call.
        m_rewardedAd = null;
    }

    //*****************************************************************************
    // GetRewardedAd
    //*****************************************************************************
    public AppLovinIncentivizedInterstitial GetRewardedAd()
    {
        return m_rewardedAd;
    }

    //*****************************************************************************
    // IsReady
    //*****************************************************************************
    public boolean IsReady()
    {
        // This is only valid while m_rewardedAd is set, that is, before Close.
        return m_rewardedAd.isAdReadyToDisplay();
    }

    //*****************************************************************************
    // Load
    //*****************************************************************************
    public void Load()
    {
        // Passing this object as the load listener routes the outcome to adReceived or
        // failedToReceiveAd.
        m_rewardedAd.preload(this);
    }

    //*****************************************************************************
    // Show
    //*****************************************************************************
    public void Show()
    {
        // The same object is passed as the reward, playback and display listener, so all of those
        // callbacks update this wrapper's flags. The trailing null leaves the last listener unset.
        m_rewardedAd.show(MortarGameActivity.sActivity, this, this, this, null);
    }

    //*****************************************************************************
    // Implement AppLovinAdDisplayListener

    //*****************************************************************************
    // adDisplayed
    //*****************************************************************************
    @Override
    public void adDisplayed(AppLovinAd ad)
    {
        Log.d("Provider_AppLovinBackend", "Applovin showing ad");
    }

    //*****************************************************************************
    // adHidden
    //*****************************************************************************
    @Override
    public void adHidden(AppLovinAd ad)
    {
        // Hiding the ad is the normal end of a shown ad; Close turns the collected flags into the
        // reported result.
        Close();
    }

    //*****************************************************************************
    // Implement AppLovinAdLoadListener

    //*****************************************************************************
    // adReceived
    //*****************************************************************************
    @Override
    public void adReceived(AppLovinAd appLovinAd)
    {
        Log.d("Provider_AppLovinBackend", "Applovin successfully loaded ad with request id " + appLovinAd.getAdIdNumber());
        // AdLoaded is a native method on the backend, so the caller must take the shared lock
        // itself.
        synchronized(NativeGameLib.GetSyncObj())
        {
            Provider_AppLovinBackend.AdLoaded(true);
        }
    }

    //*****************************************************************************
    // failedToReceiveAd
    //*****************************************************************************
    @Override
    public void failedToReceiveAd(int errorCode)
    {
        // The integer code is logged through the backend's name table; codes it does not list
        // appear as UNKNOWN_ERROR.
        Log.e("Provider_AppLovinBackend", "AppLoving Failed to load ad with error: " + Provider_AppLovinBackend.GetErrorAsString(errorCode));
        synchronized(NativeGameLib.GetSyncObj())
        {
            Provider_AppLovinBackend.AdLoaded(false);
        }
        // A failed load also drops the backend's reference, so a following ShowAd reports
        // AdClosed(false) rather than showing an unloaded ad.
        Provider_AppLovinBackend.OnClose();
    }

    //*****************************************************************************
    // Implement AppLovinAdRewardListener

    //*****************************************************************************
    // userDeclinedToViewAd
    //*****************************************************************************
    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd)
    {
        Log.e("Provider_AppLovinBackend", "AppLoving Failed to show rewarded ad because the user declined the view");
        // Forcing m_success to false guarantees that the Close below reports false whatever the
        // reward flag holds.
        m_success = false;
        Close();
    }

    //*****************************************************************************
    // userOverQuota
    //*****************************************************************************
    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map map)
    {
        // Over quota leaves the reward invalid, and Close then reports false even if playback
        // succeeded.
        m_rewardValid = false;
    }

    //*****************************************************************************
    // userRewardRejected
    //*****************************************************************************
    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map map)
    {
        Log.e("Provider_AppLovinBackend", "AppLoving couldn't reward user because the user rejected the reward");
        // A rejected reward is likewise treated as no reward.
        m_rewardValid = false;
    }

    //*****************************************************************************
    // userRewardVerified
    //*****************************************************************************
    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map map)
    {
        // This is the only place m_rewardValid becomes true; without this callback no reward is
        // ever reported.
        m_rewardValid = true;
    }

    //*****************************************************************************
    // validationRequestFailed
    //*****************************************************************************
    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode)
    {
        // A failed validation request is treated the same as a rejection.
        m_rewardValid = false;
    }

    //*****************************************************************************
    // Implement AppLovinAdVideoPlaybackListener

    //*****************************************************************************
    // videoPlaybackBegan
    //*****************************************************************************
    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd)
    {
    }

    //*****************************************************************************
    // videoPlaybackEnded
    //*****************************************************************************
    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean success)
    {
        // Only the SDK's success flag is kept; percentViewed is ignored. A later playback callback
        // overwrites the earlier value.
        m_success = success;
    }
}
