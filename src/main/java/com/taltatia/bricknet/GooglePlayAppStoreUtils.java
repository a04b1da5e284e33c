/*
 * Static helpers that check whether another app is installed, launch it, or open its store page,
 * all by package name. Each method uses the activity stored by setActivity, so that call must come
 * first. IsAppInstalled turns the package manager's not-found exception into false.
 * OpenInstalledApp builds on it and returns false when the app is missing or has no launch intent.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GooglePlayAppStoreUtils {
  private static Activity s_activity;
  private static final String TAG = "GooglePlayAppStoreUtils";

  public static boolean IsAppInstalled(String packageName) {
    PackageManager pm = s_activity.getPackageManager();
    try {
      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static boolean OpenAppStorePage(String packageName) {
    // The market scheme is handed to whatever app handles it; the method returns true once
    // startActivity returns, whatever the store does next.
    String appStoreUrl = "market://details?id=" + packageName;
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse(appStoreUrl));
    s_activity.startActivity(i);
    return true;
  }

  public static boolean OpenInstalledApp(String packageName) {
    boolean isAppInstalled = IsAppInstalled(packageName);
    if (isAppInstalled) {
      PackageManager pm = s_activity.getPackageManager();

      if (pm == null) {
        return false;
      }

      Intent intent = pm.getLaunchIntentForPackage(packageName);
      if (intent == null) {
        return false;
      }
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      s_activity.startActivity(intent);
   } else {
      return false;
    }

    return true;
  }

  public static void setActivity(Activity activity) {
    s_activity = activity;
  }
}
