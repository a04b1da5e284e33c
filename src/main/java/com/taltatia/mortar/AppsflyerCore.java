/*
 * Sets up the AppsFlyer SDK and keeps what it reports for native code to query. Initialise checks
 * for an activity, then runs InitialiseSync on the UI thread. InitialiseSync subscribes to deep
 * links, registers a conversion listener that stores the install and app-open attribution maps in
 * static fields, applies the customer id and a CCPA sharing filter read from KeyStore, starts the
 * SDK, and creates the share-link generator. The getters copy the stored maps into Bundles.
 * GenerateShareLink uses the generator, so it needs initialisation to have finished. Results for
 * share links and deep links reach native code through the UI thread.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerCore {
  /**
   * Null until the SDK reports; the Has methods test exactly this.
   */
  private static Map<String, String> s_appOpenAttribution = null;
  private static Map<String, Object> s_installAttribution = null;
  /**
   * Set only as the last step of InitialiseSync, so it stays false if any earlier step throws, and
   * a later Initialise call then tries again.
   */
  private static boolean s_isInitialised = false;
  private static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
  private static final String TAG = "AppsFlyerCore";
  /**
   * Created in InitialiseSync; GenerateShareLink dereferences it, so it must run after
   * initialisation has completed.
   */
  private static LinkGenerator s_linkGenerator = null;

  public static void GenerateShareLink(Bundle value, String campaign, String channel) {
    if (value != null) {
      for (String key : value.keySet()) {
        // getString returns null for values that are not strings, so those entries are skipped
        // rather than converted.
        String stringData = value.getString(key);
        if (stringData != null) {
          s_linkGenerator.addParameter(key, stringData);
        }
      }
    }

    if (campaign != null) {
      s_linkGenerator.setCampaign(campaign);
    }
    if (channel != null) {
      s_linkGenerator.setChannel(channel);
    }

    MortarGameActivity activity = MortarGameActivity.sActivity;
    Application app = activity.getApplication();

    s_linkGenerator.generateLink(app, new LinkGenerator.ResponseListener() {
      @Override
      public void onResponse(final String s) {
        // SDK responses are posted to the UI thread before native code is called.
        RunOnUiThread(() -> OnShareLinkGenerated(s));
      }

      @Override
      public void onResponseError(final String s) {
        RunOnUiThread(() -> OnShareLinkFailed(s));
      }
    });
  }

  public static Bundle GetAppOpenAttributionData() {
    Bundle data = new Bundle();
    if (s_appOpenAttribution != null) {
      for (Map.Entry<String, String> entry : s_appOpenAttribution.entrySet()) {
        data.putString(entry.getKey(), entry.getValue());
      }
    }
    return data;
  }

  public static Bundle GetInstallAttributionData() {
    Bundle data = new Bundle();
    if (s_installAttribution != null) {
      for (Map.Entry<String, Object> entry : s_installAttribution.entrySet()) {
        Object value = entry.getValue();
        // Null values are skipped; the others are stored through toString, e.g. a Boolean true
        // becomes "true".
        if (value == null) {
          continue;
        }
        data.putString(entry.getKey(), value.toString());
      }
    }
    return data;
  }

  public static boolean HasAppOpenAttributionData() {
    return s_appOpenAttribution != null;
  }

  public static boolean HasInstallAttributionData() {
    return s_installAttribution != null;
  }

  public static void Initialise(final String appInviteUrl, final String customerId) {
    if (s_isInitialised) {
      return;
    }

    Log.d(TAG, "Initialise with userId: " + customerId);
    // Without an activity nothing is queued and the flag stays false, so a later call can retry.
    if (MortarGameActivity.sActivity == null) {
      Log.e(TAG, "Failed to initialise Provider_AppsFlyerBackend - activity is null");
      return;
    }

    RunOnUiThread(() -> {
      try {
        InitialiseSync(appInviteUrl, customerId);
      } catch (Throwable t) {
        Log.e(TAG, "Failed to initialise AppsFlyer SDK");
      }
    });
  }

  private static void InitialiseSync(String inviteUrl, String customerId) {
    AppsFlyerLib.getInstance().setAppInviteOneLink(inviteUrl);
    AppsFlyerLib.getInstance().subscribeForDeepLink(AppsflyerCore::onDeepLinking);

    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
      @Override
      public void onAppOpenAttribution(Map<String, String> conversionData) {
        Log.d(TAG, "Received app open attribution data");
        // Each report replaces the stored map as given; nothing is merged.
        s_appOpenAttribution = conversionData;
      }

      @Override
      public void onAttributionFailure(String s) {
        Log.d(TAG, "error onAttributionFailure : " + s);
      }

      @Override
      public void onConversionDataFail(String s) {
        Log.d(TAG, "error getting conversion data: " + s);
      }

      @Override
      public void onConversionDataSuccess(Map<String, Object> conversionData) {
        Log.d(TAG, "Received install attribution data!");
        AppsflyerCore.s_installAttribution = conversionData;
      }
    };

    // The listener is passed to init here, before start is called further down.
    AppsFlyerLib.getInstance().init(DEV_KEY, conversionListener, MortarGameActivity.sActivity.getApplicationContext());
    AppsFlyerLib.getInstance().setCustomerUserId(customerId);

    String ccpaRestricted = KeyStore.GetValue("CcpaRestricted");
    // A missing setting counts as "false"; only the exact string "true" turns on the partner
    // sharing filter, so "TRUE" does not.
    if (ccpaRestricted.equals("")) {
      ccpaRestricted = "false";
    }
    Log.i(TAG, "CCPA restriction: " + ccpaRestricted);
    if (ccpaRestricted.equals("true")) {
      AppsFlyerLib.getInstance().setSharingFilterForPartners();
    }

    Application application = MortarGameActivity.sActivity.getApplication();
    AppsFlyerLib.getInstance().start(application);

    s_linkGenerator = ShareInviteHelper.generateInviteUrl(application);

    s_isInitialised = true;
  }

  public static boolean IsInitialised() {
    return s_isInitialised;
  }

  private static native void OnDeeplinkValueParsed(Map<String, String> data);

  private static native void OnShareLinkFailed(String error);

  private static native void OnShareLinkGenerated(String link);

  private static void RunOnUiThread(Runnable runnable) {
    MortarGameActivity activity = MortarGameActivity.sActivity;
    activity.runOnUiThread(runnable);
  }

  private static void onDeepLinking(final DeepLinkResult result) {
    // Any status other than FOUND, such as not found or an error, is dropped without a native
    // call.
    if (result.getStatus() != DeepLinkResult.Status.FOUND) {
      return;
    }

    DeepLink deepLink = result.getDeepLink();
    if (deepLink == null) {
      return;
    }

    try {
      final Map<String, String> data = new HashMap<>();
      data.put("deep_link_value", deepLink.getDeepLinkValue());
      // Collects deep_link_value plus deep_link_sub1 through deep_link_sub10, eleven keys in all.
      // Each key is stored with whatever getStringValue returns, even when the link lacks it.
      for (int i = 1; i <= 10; ++i) {
        String key = "deep_link_sub" + i;
        data.put(key, deepLink.getStringValue(key));
      }

      RunOnUiThread(() -> OnDeeplinkValueParsed(data));
    } catch (Exception e) {
      Log.d(TAG, "Failed to parse deeplink data");
    }
  }

}
