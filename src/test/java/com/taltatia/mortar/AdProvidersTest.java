package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each provider driven as the engine drives it; the engine log shows what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class AdProvidersTest
{
    /**
     * Created fresh before every test.
     */
    private GameRun run;

    @Before
    public void start() throws Exception
    {
        run = new GameRun();
    }

    private static void idle()
    {
        // Providers post work to the main looper; nothing they post has run until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine calls that start with the given provider's name, in order. */
    private static List<String> engine(String provider)
    {
        List<String> calls = new ArrayList<String>();
        for (String call : GameRun.engineLog())
        {
            // The dot stops one provider matching another: "AdMob." does not match
            // "AdMobRewarded.AdLoadedNative(true)". "AdMob.AdLoadedNative(unit-1, true)" comes
            // back as "AdLoadedNative(unit-1, true)".
            if (call.startsWith(provider + "."))
                calls.add(call.substring(provider.length() + 1));
        }
        return calls;
    }

    private static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void adMobInterstitialLoadsShowsAndClosesPerUnit()
    {
        Provider_AdMobBackend.LoadAd("unit-1");
        idle();
        Provider_AdMobBackend.ShowAd("unit-1");
        idle();
        Provider_AdMobBackend.ShowAd("unit-2");
        idle();

        // unit-2 was never loaded, so its show closes with false.
        assertEquals(List.of("AdLoadedNative(unit-1, true)", "AdClosedNative(unit-1, true)", "AdClosedNative(unit-2, false)"), engine("AdMob"));
    }

    @Test
    public void adMobRewardedNeedsInitialiseAndRewardsAWatchedVideo()
    {
        // A load before Initialise reports false.
        Provider_AdMobRewardedBackend.LoadAd("rewarded-1");
        Provider_AdMobRewardedBackend.Initialise();
        idle();
        Provider_AdMobRewardedBackend.LoadAd("rewarded-1");
        idle();
        Provider_AdMobRewardedBackend.ShowAd();
        idle();

        assertEquals(List.of("AdLoadedNative(false)", "AdLoadedNative(true)", "AdClosedNative(true)"), engine("AdMobRewarded"));
    }

    @Test
    public void appLovinLoadsAndRewardsAndAnswersFalseWithNothingLoaded()
    {
        Provider_AppLovinBackend.Initialise();
        idle();
        // A show with nothing loaded closes with false right away.
        Provider_AppLovinBackend.ShowAd();
        Provider_AppLovinBackend.LoadAd();
        idle();
        Provider_AppLovinBackend.ShowAd();
        idle();

        assertEquals(List.of("AdClosed(false)", "AdLoaded(true)", "AdClosed(true)"), engine("AppLovin"));
    }

    @Test
    public void unityAdsIsReadyOnceInitialisedAndKeepsItsAppId()
    {
        // A show before Initialise closes with false.
        Provider_UnityAdsBackend.ShowAd("video");
        Provider_UnityAdsBackend.Initialise("game-1");
        idle();
        Provider_UnityAdsBackend.LoadAd("video");
        Provider_UnityAdsBackend.ShowAd("video");
        idle();

        assertEquals("game-1", Provider_UnityAdsBackend.GetAppId());
        assertEquals(List.of("AdClosed(false)", "AdLoaded(true)", "AdClosed(true)"), engine("UnityAds"));
    }

    @Test
    public void vunglePlaysAWatchedAdAndFollowsTheActivity()
    {
        Provider_VungleBackend.Initialise("vungle-app");
        idle();
        Provider_VungleBackend.LoadAd();
        Provider_VungleBackend.ShowAd();
        idle();
        // Pausing the activity must reach the SDK's onPause through the activity's listeners.
        run.controller.pause();

        assertEquals(List.of("AdLoaded(true)", "AdClosed(true)"), engine("Vungle"));
        assertTrue(logs("VunglePub").contains("onPause"));
    }

    @Test
    public void chartboostCachesPerLocationAndFollowsTheActivity()
    {
        Provider_ChartboostBackend.Initialise("cb-app", "cb-signature");
        idle();
        // A show before any load fails; loading the same location again reports it loaded again.
        Provider_ChartboostBackend.ShowAd("level_end");
        Provider_ChartboostBackend.LoadAd("level_end");
        idle();
        Provider_ChartboostBackend.LoadAd("level_end");
        Provider_ChartboostBackend.ShowAd("level_end");
        idle();
        // BACK reaches Chartboost only through the activity's listeners.
        run.activity.onBackPressed();
        run.controller.pause();

        assertEquals("cb-app", Provider_ChartboostBackend.GetAppId());
        assertEquals(List.of("AdClosed(level_end, false)", "AdLoaded(level_end, true)", "AdLoaded(level_end, true)",
                "AdClosed(level_end, true)"), engine("Chartboost"));
        assertTrue(logs("Chartboost").containsAll(List.of("onBackPressed", "onPause")));
    }

    @Test
    public void adColonyPlaysInItsZonesAndFollowsTheActivity()
    {
        // The zone is added before Initialise.
        Provider_AdColonyBackend.AddZoneId("zone-1");
        Provider_AdColonyBackend.Initialise("colony-app", "version:1.0,store:google");
        idle();
        Provider_AdColonyBackend.ShowAd();
        Provider_AdColonyBackend.LoadAd();
        Provider_AdColonyBackend.ShowAd();
        idle();
        run.controller.pause();

        assertEquals(List.of("AdClosed(false)", "AdLoaded(true)", "AdClosed(true)"), engine("AdColony"));
        assertTrue(logs("AdColony").contains("pause"));
    }

    @Test
    public void mediaBrixChecksItsStateBeforeLoadingAndShowing()
    {
        // A load before Initialise reports false. After the first load, a second load reports
        // false, and a second show reports false.
        Provider_MediaBrixBackend.LoadAd("zone-1");
        Provider_MediaBrixBackend.Initialise("https://mediabrix.example", "brix-key");
        idle();
        Provider_MediaBrixBackend.LoadAd("zone-1");
        idle();
        Provider_MediaBrixBackend.LoadAd("zone-1");
        Provider_MediaBrixBackend.ShowAd("zone-1");
        idle();
        Provider_MediaBrixBackend.ShowAd("zone-1");
        run.controller.pause();

        assertEquals(List.of("AdLoadedNative(false)", "AdLoadedNative(true)", "AdLoadedNative(false)", "AdClosedNative(true)", "AdClosedNative(false)"),
                engine("MediaBrix"));
        assertTrue(logs("MediabrixAPI").contains("onPause"));
    }

    @Test
    public void skydeoIsGivenTheNameAndKey()
    {
        Provider_Skydeo.Initialise("Mortar", "skydeo-key");
        idle();

        assertEquals(List.of("Initialize com.taltatia.mortar as Mortar with key skydeo-key"), logs("Skydeo"));
    }

    @Test
    public void ironSourceLoadsAndShowsBothFormatsAndAnOfflineShowFails()
    {
        Provider_IronSourceBackend.Initialise("is-key");
        idle();
        Provider_IronSourceBackend.LoadVideoAd();
        Provider_IronSourceBackend.ShowVideoAd();
        idle();
        Provider_IronSourceBackend.LoadInterstitialAd();
        idle();
        Provider_IronSourceBackend.ShowInterstitialAd();
        idle();
        // With no active network, the next interstitial show closes with false.
        shadowOf((ConnectivityManager) run.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Provider_IronSourceBackend.ShowInterstitialAd();

        assertEquals(List.of("VideoAdLoaded(true)", "VideoAdClosed(true)", "InterstitialAdLoaded(true)", "InterstitialAdClosed(true)",
                "InterstitialAdClosed(false)"), engine("IronSource"));
    }

    @Test
    public void levelPlaySetsConsentThenLoadsAndShowsOnTheEngineThread() throws Exception
    {
        // This test needs the engine thread: engine calls arrive only when game.frames runs.
        GameRun game = GameRun.started();
        Provider_IronsourceMediationBackend.Initialise("lp-app", "ad-id-1", "DE", false, true, false);
        idle();
        Provider_IronsourceMediationBackend.LoadRewardedAd();
        idle();
        // With no rewarded units set yet, the rewarded load reports false.
        game.frames(1);
        assertEquals(List.of("RewardedAdLoaded(false)"), engine("LevelPlay"));

        Provider_IronsourceMediationBackend.SetInterstitialUnits(new ArrayList<String>(List.of("inter-1")));
        Provider_IronsourceMediationBackend.SetRewardedUnits(new ArrayList<String>(List.of("reward-1")));
        Provider_IronsourceMediationBackend.LoadInterstitialAd();
        Provider_IronsourceMediationBackend.LoadRewardedAd();
        idle();
        Provider_IronsourceMediationBackend.ShowInterstitialAd("menu");
        Provider_IronsourceMediationBackend.ShowRewardedAd("shop");
        idle();
        // Nothing reaches the engine until its thread runs the next frame.
        assertEquals(1, engine("LevelPlay").size());
        game.frames(1);

        assertEquals(List.of("RewardedAdLoaded(false)", "InterstitialAdLoaded(true)", "RewardedAdLoaded(true)", "InterstitialAdClosed(true)",
                "RewardEarned()", "RewardedAdClosed()"), engine("LevelPlay"));
        // Consent and the age and sale settings are all set before init, in this order.
        assertEquals(List.of("setConsent false", "setMetaData do_not_sell=false", "setMetaData is_child_directed=true",
                "setMetaData AppLovin_AgeRestrictedUser=true", "setMetaData HyperMX_ageRestricted=true", "setMetaData AdMob_TFUA=true",
                "init lp-app user ad-id-1"), logs("LevelPlay"));
        assertEquals(List.of("initialize lp-app user ad-id-1 log DEBUG"), logs("IronSourceAdQuality"));
        assertEquals(List.of(
                "ad_impression {ad_format=interstitial, ad_platform=ironSource, ad_source=stand-in, ad_unit_name=inter-1, currency=USD, instance_name=inter-1, value=0.0}",
                "ad_impression {ad_format=rewarded, ad_platform=ironSource, ad_source=stand-in, ad_unit_name=reward-1, currency=USD, instance_name=reward-1, value=0.0}"),
                logs("FirebaseAnalytics"));
    }
}
