/*
 * Handles a fired local notification intent: it reads the text and campaign extras and asks the
 * remote notification service for a split-test variant. The message is built and shown only inside
 * that callback. launchNotification uses the context and settings that handleIntent stored in
 * fields, so handleIntent must have run first on the same instance. It also applies an optional
 * activity override named in the intent, then drops the notification from the settings' scheduled
 * list.
 */
package com.pribelix.android.sdk.internal.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pribelix.android.sdk.OLAndroidAsyncResponseHandler;
import com.pribelix.android.sdk.OLSplitTestReturnObject;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.notification.MessageBuilder;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.Iterator;
import java.util.Set;

public class LocalNotificationHandler implements ServiceHandler {

  /**
   * These are the keys of the intent extras read by handleIntent and launchNotification.
   */
  public static String PUSH_TEXT = "OL_TEXT";
  public static String CAMPAIGN = "CAMPAIGN";
  public static String SMALL_ICON_ID = "SMALL_ICON_ID";
  public static String METADATA = "METADATA";
  public static String NOTIFICATION_ID = "NOTIFICATION_ID";
  public static String ACTIVITY_ON_NOTIFICATION_OPEN = "ACTIVITY_ON_NOTIFICATION_OPEN";
  Context context;
  Settings settings;

  @Override
  public void handleIntent(final Context context, final Intent intent) {

    Logger.v(": Local notification fired: " + dumpIntent(intent));
    // These are kept in fields because launchNotification runs later from the split-test callback
    // and reads settings from here.
    this.context = context;
    settings = Settings.getInstance(context);

    HttpClient httpClient = HttpClient.getInstance(context);
    new InterstitialService(settings, httpClient);
    RemoteNotificationService remoteNotificationService = new RemoteNotificationService(settings, httpClient);

    String pushText = intent.getStringExtra(PUSH_TEXT);
    String campaign = intent.getStringExtra(CAMPAIGN);

    // The notification is only built after the split test replies, with the server's variant or,
    // when there is none, this text.
    remoteNotificationService.splitTestNotification(pushText, campaign, new OLAndroidAsyncResponseHandler() {
      @Override
      public void onSuccess(OLSplitTestReturnObject split) {
        String phash = split.getPhash();
        String pushText = split.getPushText();

        launchNotification(intent, phash, pushText);
      }
    });
  }

  /**
   * Builds a log string of every extra as "[key=value]" pairs in keySet order, e.g.
   * "[OL_TEXT=Hi][CAMPAIGN=7]". An intent without extras gives the empty string.
   */
  static String dumpIntent(Intent i) {
    String out = "";
    Bundle bundle = i.getExtras();
    if (bundle != null) {

      Set<String> keys = bundle.keySet();
      Iterator<String> it = keys.iterator();
      while (it.hasNext()) {
        String key = it.next();
        out = out + "[" + key + "=" + bundle.get(key) + "]";
      }
    }
    return out;
  }

  void launchNotification(Intent intent, String phash, String pushText) {

    String metadata = intent.getStringExtra(METADATA);
    MessageBuilder messageUtil = new MessageBuilder(settings, HttpClient.getInstance(settings.getContext()));

    if (intent.hasExtra(ACTIVITY_ON_NOTIFICATION_OPEN)) {
      try {
        String onNotificationOpenClassString = intent.getStringExtra(ACTIVITY_ON_NOTIFICATION_OPEN);
        // The class named in the extra is loaded by reflection. If it is not found, the error is
        // logged and the message is built without an override.
        @SuppressWarnings("unchecked") Class<? extends Activity> onNotificationOpenClass = (Class<? extends Activity>) Class.forName(onNotificationOpenClassString);
        messageUtil.setOverrideActivity(onNotificationOpenClass);
      } catch (ClassNotFoundException e) {
        Logger.e("Failed to create activity for notification intent", e);
      }
    }

    messageUtil.buildMessage(pushText, metadata, phash);
    String notificationId =  intent.getStringExtra(NOTIFICATION_ID);
    // Runs after buildMessage, so the scheduled entry is removed only once the notification has
    // been handed to the builder.
    settings.removeScheduledLocalNotification(notificationId);
  }
}
