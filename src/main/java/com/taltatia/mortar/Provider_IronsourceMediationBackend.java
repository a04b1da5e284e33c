/*
 * Wraps the LevelPlay mediation SDK behind static entry points that act on one lazily created
 * instance. Initialise checks the app id and works out GDPR and COPPA applicability from the
 * country code. It then posts the setup work to the UI thread, where the instance is created,
 * consent and privacy metadata are pushed, ad quality is initialised and LevelPlay.init is called.
 * Interstitial and rewarded ads live in two collections whose listeners share one native bridge,
 * one log and one initialization listener. SetInterstitialUnits and SetRewardedUnits do nothing
 * until that posted work has created the instance, and load and show calls read the instance when
 * they run on the UI thread.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.util.Log;

import com.taltatia.mortar.ironsource.IAdUnitListener;
import com.taltatia.mortar.ironsource.ILog;
import com.taltatia.mortar.ironsource.INativeBridge;
import com.taltatia.mortar.ironsource.InterstitialAd;
import com.taltatia.mortar.ironsource.InterstitialAdListener;
import com.taltatia.mortar.ironsource.IronSourceImpressionDataListener;
import com.taltatia.mortar.ironsource.IronsourceInitializationListener;
import com.taltatia.mortar.ironsource.RewardedAd;
import com.taltatia.mortar.ironsource.RewardedAdListener;
import com.taltatia.mortar.ironsource.ThreadSafeNativeBridge;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayInitRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class Provider_IronsourceMediationBackend {
    private final static String TAG = "Provider_ISMediation";

    /**
     * Assigned only inside the runnable posted by Initialise, so it stays null until that runnable
     * runs; Destroy sets it back to null, which lets Initialise proceed again.
     */
    private static Provider_IronsourceMediationBackend s_instance;
    /**
     * Holds the last app id that Initialise accepted; it stays empty until then and is used for
     * both the ad quality and LevelPlay init calls.
     */
    private static String s_appId = "";

    /**
     * Uses MessageFormat, so callers of mLog write {0}-style placeholders, not %s.
     */
    private final ILog mLog = (format, args) -> Log.d(TAG, MessageFormat.format(format, args));
    private final IronsourceInitializationListener mInitializationListener = new IronsourceInitializationListener();

    /**
     * One bridge serves both listeners, so interstitial and rewarded callbacks reach native code
     * through the same object.
     */
    private final INativeBridge mNativeBridge = new ThreadSafeNativeBridge();

    private final IAdUnitListener mInterstitialListener = new InterstitialAdListener(mNativeBridge);
    /**
     * Both collections get the same log and the same initialization listener that LevelPlay.init
     * later receives.
     */
    private final com.taltatia.mortar.ironsource.AdUnitCollection<InterstitialAd, IAdUnitListener> mInterstitials =
        new com.taltatia.mortar.ironsource.AdUnitCollection<>(mInterstitialListener, mLog, mInitializationListener);

    private final RewardedAd.Listener mRewardedListener = new RewardedAdListener(mNativeBridge);
    private final com.taltatia.mortar.ironsource.AdUnitCollection<RewardedAd, RewardedAd.Listener> mRewardeds =
        new com.taltatia.mortar.ironsource.AdUnitCollection<>(mRewardedListener, mLog, mInitializationListener);

    /**
     * Only drops the static reference; no LevelPlay call is made here.
     */
    public static void Destroy() {
        s_instance = null;
    }

    private void DoLoadInterstitialAd() {
        Log.d(TAG, "LevelPlay: Load interstitial ad");
        mInterstitials.LoadAd();
    }

    private void DoLoadRewardedAd() {
        Log.d(TAG, "LevelPlay: Load rewarded ad");
        mRewardeds.LoadAd();
    }

    public static String GetAppId() {
        return s_appId;
    }

    public static Provider_IronsourceMediationBackend GetInstance() {
        return s_instance;
    }

    /**
     * countryCode and advertisingId must be non-null because isEmpty is called on them. An
     * existing instance or a null or empty appId ends the call with only a log line.
     */
    public static void Initialise(String appId, String advertisingId, String countryCode, boolean doNotSell, boolean gdprChildDirected, boolean coppaChildDirected) {
        if (null != s_instance) {
            Log.d(TAG, "instance is not null");
            return;
        }

        if (null == appId || appId.isEmpty()) {
            Log.d(TAG, "IronSource Initialise given null or empty appId");
            return;
        }

        s_appId = appId;
        Log.d(TAG, String.format("Setting meta data according to country code: `%s`", countryCode));

        boolean shouldRestrictData = UserDataConsentActivity.IsEeaOrUnknown(countryCode);
        // COPPA counts as applicable when the country is unknown (empty) or "US" in any case: "us"
        // gives true and "GB" gives false. Locale.ROOT keeps the upper-casing independent of the
        // device locale.
        boolean isCoppaApplicable = countryCode.isEmpty() || countryCode.toUpperCase(Locale.ROOT).equals("US");

        runOnUiThread(() -> {
            Log.d(TAG, "IronsourceMediation Initialise(" + s_appId +")");
            s_instance = new Provider_IronsourceMediationBackend();

            // Consent is set, and only to false, when GDPR applies and the user is child-directed;
            // in every other case setConsent is not called.
            if(shouldRestrictData) {
                if(gdprChildDirected) {
                    LevelPlay.setConsent(false);
                    Log.d(TAG, "setConsent(false)");
                }
            } else Log.d(TAG, "GDPR is not applicable, do not set consent.");

            // do_not_sell is sent in every region, unlike the child-directed keys below.
            String value = doNotSell ? "true" : "false";
            LevelPlay.setMetaData("do_not_sell", value);
            Log.d(TAG, String.format("do_not_sell = %s", value));

            // Skip `is_child_directed` if both GDPR & COPPA are not applicable
            if (isCoppaApplicable || shouldRestrictData) {
                // Because && binds tighter than ||, the flag is "true" when either regime applies
                // together with its own child-directed input. For example, COPPA applicable with
                // coppaChildDirected true gives "true", while only GDPR applicable with
                // gdprChildDirected false gives "false".
                String isChildDirectedFlag = "false";

                if (shouldRestrictData && gdprChildDirected || isCoppaApplicable && coppaChildDirected)
                    isChildDirectedFlag = "true";

                LevelPlay.setMetaData("is_child_directed", isChildDirectedFlag);

                Log.d(TAG, String.format("is_child_directed = %s.", isChildDirectedFlag));

                // The combined flag is copied to two network-specific age-restriction keys.
                LevelPlay.setMetaData("AppLovin_AgeRestrictedUser", isChildDirectedFlag);

                Log.d(TAG, String.format("AppLovin_AgeRestrictedUser = %s.", isChildDirectedFlag));

                LevelPlay.setMetaData("HyperMX_ageRestricted", isChildDirectedFlag);

                Log.d(TAG, String.format("HyperMX_ageRestricted = %s.", isChildDirectedFlag));

                // These keys carry coppaChildDirected directly, not the combined flag, so a
                // GDPR-only child-directed user does not set them.
                if(isCoppaApplicable) {
                    value = coppaChildDirected ? "true" : "false";
                    LevelPlay.setMetaData("AdColony_COPPA", value);
                    Log.d(TAG, String.format("AdColony_COPPA = %s.", value));

                    LevelPlay.setMetaData("Chartboost_Coppa", value);
                    Log.d(TAG, String.format("Chartboost_Coppa = %s.", value));

                    LevelPlay.setMetaData("AdMob_TFCD", value);
                    Log.d(TAG, String.format("AdMob_TFCD = %s.", value));

                    LevelPlay.setMetaData("Mintegral_COPPA", value);
                    Log.d(TAG, String.format("Mintegral_COPPA = %s.", value));

                    LevelPlay.setMetaData("UnityAds_coppa", value);
                    Log.d(TAG, String.format("UnityAds_coppa = %s.", value));

                    LevelPlay.setMetaData("BidMachine_COPPA", value);
                    Log.d(TAG, String.format("BidMachine_COPPA = %s.", value));

                    // This key is written only when the user is child-directed; it is never set to
                    // false.
                    if(coppaChildDirected) {
                        LevelPlay.setMetaData("DT_COPPA", "true");
                        Log.d(TAG, String.format("DT_COPPA = %s.", value));
                    }
                }

                // This GDPR-only key carries gdprChildDirected directly.
                if(shouldRestrictData) {
                    value = gdprChildDirected ? "true" : "false";
                    LevelPlay.setMetaData("AdMob_TFUA", value);
                    Log.d(TAG, String.format("AdMob_TFUA = %s.", value));
                }
            } else {
                Log.d(TAG, "COPPA & GDPR are not applicable, dot not set `is_child_directed`.");
            }

            // The ad quality user id is set only for a non-empty advertising id, and its log level
            // is fixed at DEBUG.
            ISAdQualityConfig.Builder configBuilder = new ISAdQualityConfig.Builder();

            if (!advertisingId.isEmpty()) {
                configBuilder.setUserId(advertisingId);
            } else {
                Log.d("AdQuality", "User ID is not set");
            }

            configBuilder.setLogLevel(ISAdQualityLogLevel.DEBUG);

            ISAdQualityConfig adQualityConfig = configBuilder.build();

            // Ad quality is initialised before LevelPlay.init, with the same app id and the global
            // activity.
            IronSourceAdQuality.getInstance().initialize(MortarGameActivity.sActivity, s_appId, adQualityConfig);

            List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(LevelPlay.AdFormat.REWARDED, LevelPlay.AdFormat.INTERSTITIAL);
            LevelPlayInitRequest.Builder initRequestBuilder = new LevelPlayInitRequest.Builder(s_appId);

            // Add LevelPlay's User ID if Advertising Id is not empty
            if (!advertisingId.isEmpty()) {
                initRequestBuilder.withUserId(advertisingId);
            }

            // Set up impression data listener
            LevelPlay.addImpressionDataListener(new IronSourceImpressionDataListener(s_instance.mLog));

            LevelPlayInitRequest initRequest = initRequestBuilder.build();

            // Passes the same initialization listener that both ad collections hold.
            LevelPlay.init(MortarGameActivity.sActivity, initRequest, s_instance.mInitializationListener);
            Log.d(TAG, "IronSource Mediation: Initialisation complete");
        });
    }

    public static void LaunchTestSuite(Activity context) {
        LevelPlay.launchTestSuite(context);
    }

    /**
     * Load and show calls post to the UI thread and read s_instance only when the runnable runs.
     */
    public static void LoadInterstitialAd() {
        runOnUiThread(() -> s_instance.DoLoadInterstitialAd());
    }
    public static void LoadRewardedAd() {
        runOnUiThread(() -> s_instance.DoLoadRewardedAd());
    }

    /**
     * Runs on the caller's thread and is skipped without notice when no instance exists. The
     * factory builds each ad from the unit id, the listener and log given by the collection, and
     * the instance's own log.
     */
    public static void SetInterstitialUnits(ArrayList<String> units)
    {
        if(null != s_instance) {
            s_instance.mLog.Log("Adding interstitial units");
            s_instance.mInterstitials.SetUnits(units, (unitId, listener, log) -> new InterstitialAd(unitId, listener, log, s_instance.mLog));
        }
    }

    public static void SetRewardedUnits(ArrayList<String> units) {
        if(null != s_instance) {
            s_instance.mLog.Log("Adding rewarded units");
            s_instance.mRewardeds.SetUnits(units, (unitId, listener, log) -> new RewardedAd(unitId, listener, log, s_instance.mLog));
        }
    }

    public static void ShowInterstitialAd(String placement) {
        runOnUiThread(() -> s_instance.mInterstitials.ShowAd(placement));
    }

    public static void ShowRewardedAd(String placement) {
        runOnUiThread(() -> s_instance.mRewardeds.ShowAd(placement));
    }

    /**
     * Every UI-thread hop goes through MortarGameActivity.sActivity, which must be set before any
     * of these calls.
     */
    private static void runOnUiThread(Runnable runnable) {
        MortarGameActivity.sActivity.runOnUiThread(runnable);
    }

    public void OnBackPressed() { };
}
