/*
 * Maps game events to AppsFlyer in-app events. Each public Emit method builds a value map with the
 * fields that event type takes. EmitInternal then copies every entry of the attributions bundle on
 * top and logs the event against the current game activity. SetUserId sets the customer user id on
 * the shared AppsFlyer instance.
 */
package com.taltatia.mortar;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerAnalyticsService {
  private static final String TAG = "AppsFlyer";

  public static void Emit(String eventName, Bundle attributions) {
    // Plain events start with no values; EmitInternal creates the empty map, so only the
    // attributions are sent.
    EmitInternal(eventName, null, attributions);
  }

  public static void EmitAchievementUnlocked(String description, Bundle attributions) {
    Map<String, Object> eventValues = new HashMap<>();
    eventValues.put(AFInAppEventParameterName.DESCRIPTION, description);
    EmitInternal(AFInAppEventType.ACHIEVEMENT_UNLOCKED, eventValues, attributions);
  }

    public static void EmitAdClicked(String adType, String placementId, Bundle attributions) {
      Map<String, Object> eventValues = new HashMap<>();
      // The ad type and placement keys are written as literal strings, not library constants.
      eventValues.put("af_adrev_ad_type", adType);
      eventValues.put("af_adrev_placement_id", placementId);
      EmitInternal(AFInAppEventType.AD_CLICK, eventValues, attributions);
    }

    public static void EmitAdShown(String adType, String placementId, Bundle attributions) {
      Map<String, Object> eventValues = new HashMap<>();
      eventValues.put("af_adrev_ad_type", adType);
      eventValues.put("af_adrev_placement_id", placementId);
      EmitInternal(AFInAppEventType.AD_VIEW, eventValues, attributions);
    }

  public static void EmitIAPBegin(String productId, double price, String currency, Bundle attributions) {
    Map<String, Object> eventValues = new HashMap<>();
    // The price is stored as a boxed Double, not a formatted string.
    eventValues.put(AFInAppEventParameterName.PRICE, price);
    eventValues.put(AFInAppEventParameterName.CONTENT_ID, productId);
    eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
    EmitInternal(AFInAppEventType.INITIATED_CHECKOUT, eventValues, attributions);
  }

  public static void EmitIAPPurchased(String productId, double revenue, String currency, Bundle attributions) {
    Map<String, Object> eventValues = new HashMap<>();
    eventValues.put(AFInAppEventParameterName.REVENUE, revenue);
    eventValues.put(AFInAppEventParameterName.CONTENT_ID, productId);
    eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
    EmitInternal(AFInAppEventType.PURCHASE, eventValues, attributions);
  }

  private static void EmitInternal(String eventName, Map<String, Object> eventValues, Bundle attributions) {
    Log.d(TAG, "Emitting Appsfyler event: " + eventName);

    // A null map is replaced with an empty one so the attribution copy below always has a target.
    if (eventValues == null) {
      eventValues = new HashMap<>();
    }

    // attributions must not be null. Because the bundle is copied last, a bundle entry with the
    // same key as an event field replaces that field.
    for (String key : attributions.keySet()) {
      eventValues.put(key, attributions.get(key));
    }

    // The activity is read at call time, so an event logged before the activity is set gets a null
    // context.
    AppsFlyerLib.getInstance()
        .logEvent(MortarGameActivity.sActivity, eventName, eventValues);
  }

  public static void EmitLevelUp(long level, Bundle attributions) {
    Map<String, Object> eventValues = new HashMap<String, Object>();
    // The level is cast to int, so values beyond the int range wrap, e.g. 4294967297 becomes 1.
    eventValues.put(AFInAppEventParameterName.LEVEL, (int) level);
    EmitInternal(AFInAppEventType.LEVEL_ACHIEVED, eventValues, attributions);
  }

  public static void EmitTutorialComplete(long tutorialId, Bundle attributions) {
    Map<String, Object> eventValues = new HashMap<String, Object>();
    // The tutorial id is sent as a decimal string after the same int cast, e.g. 7 becomes "7".
    eventValues.put(AFInAppEventParameterName.CONTENT_ID, new Integer((int) tutorialId).toString());
    EmitInternal(AFInAppEventType.TUTORIAL_COMPLETION, eventValues, attributions);
  }

  public static void SetUserId(String userId) {
    Log.d(TAG, "Setting customerId");
    AppsFlyerLib.getInstance().setCustomerUserId(userId);
  }

}
