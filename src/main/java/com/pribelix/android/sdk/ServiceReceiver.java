package com.pribelix.android.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.pribelix.android.sdk.exception.LibraryException;
import com.pribelix.android.sdk.internal.log.Logger;

/**
 * Receiver that forwards broadcast intents to the OLService while holding a wake lock
 */
public class ServiceReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      if (intent == null) {
        throw new LibraryException("Null intent received");
      }

      if (intent.getAction() == null) {
        throw new LibraryException("Null action received for intent:" + intent);
      }

      // Launch the OLService passing off processing of the intent to the service.
      ComponentName comp = new ComponentName(context.getPackageName(), OLService.class.getName());
      // The original intent is redirected to OLService with its action and extras intact, and a
      // wake lock is held while the service starts.
      startWakefulService(context, (intent.setComponent(comp)));
    } catch (Exception e) {
      // Errors are logged rather than rethrown, so a bad broadcast cannot crash the receiver.
      Logger.e("Exception thrown during OLService set up.", e);
    } finally {
      // Runs on every path, so the result is RESULT_OK even for a dropped or failed intent.
      setResultCode(Activity.RESULT_OK);
    }
  }
}
