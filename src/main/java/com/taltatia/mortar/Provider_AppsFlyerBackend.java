/*
 * Wraps the AppsFlyer SDK for the game: SetActivity must come first, then Initialise sets the
 * customer id, starts tracking and registers a conversion listener on the UI thread. The listener
 * copies install attribution status and media source into static fields, which stay empty strings
 * until conversion data arrives.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class Provider_AppsFlyerBackend
{
    private static final String TAG = "AppsFlyer";
	/**
	 * Only null-checked by Initialise; the SDK calls themselves use MortarGameActivity.sActivity.
	 */
	private static Activity s_activity = null;
	public static void SetActivity(Activity activity) {
		s_activity = activity;
	}
	
	public static void SetCustomerId(String customer_id) {
		Log.d("AppsFlyer_4.7.4","Setting customer_id");
		AppsFlyerLib.getInstance().setCustomerUserId(customer_id);
	}

    private static String s_attributionStatus = "";
    private static String s_attributionMediaSource = "";
    private static boolean s_attributionValid = false;

    public static void Initialise(final String appKey, final String id) {
    	Log.d(TAG, "Initialise with id: "+id);
        // Without a prior SetActivity call, Initialise logs an error and starts nothing.
        if(s_activity==null) {
            Log.e(TAG, "Failed to initialise Provider_AppsFlyerBackend - activity is null");
            return;
        }

        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "Setting appKey");
                    AppsFlyerLib.getInstance().setCustomerUserId(id);
                    AppsFlyerLib.getInstance().startTracking(MortarGameActivity.sActivity.getApplication(), appKey);
                    AppsFlyerLib.getInstance().registerConversionListener(MortarGameActivity.sActivity,
                            new AppsFlyerConversionListener() {
                                public void onInstallConversionDataLoaded(Map<String,String> conversionData) {
                                    // Set on every successful callback, even when neither key
                                    // below is present, so status and source can still be empty
                                    // while this is true.
                                    s_attributionValid = true;

                                    if(conversionData.containsKey("af_status")) {
                                        s_attributionStatus = conversionData.get("af_status");
                                    }
                                    if(conversionData.containsKey("media_source")) {
                                        s_attributionMediaSource = conversionData.get("media_source");
                                    }

                                    // Logs every attribute received, not just the two kept.
                                    for(String attrName : conversionData.keySet()) {
                                        Log.d("AppsFlyer_4.7.4", "attribute: " + attrName + " = " + conversionData.get(attrName));
                                    }
                                }
                                public void onInstallConversionFailure(String errorMessage) {
                                    Log.d("AppsFlyer_4.7.4", "error getting conversion data: " + errorMessage);
                                }
                                // App-open attribution data is ignored.
                                public void onAppOpenAttribution(Map<String,String> conversionData) {

                                }
                                public void onAttributionFailure(String errorMessage) {
                                    Log.d("AppsFlyer_4.7.4", "error onAttributionFailure : " + errorMessage);
                                }
                            });
                }
                catch(Throwable e) {
                    // Any Throwable from the SDK setup is logged and swallowed, so a failed start
                    // leaves the attribution fields at their defaults.
                    Log.e(TAG, "Failed to initialise AppsFlyer SDK");
                }
            }
        });
	}
}
