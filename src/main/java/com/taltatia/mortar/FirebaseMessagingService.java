/*
 * Receives Firebase Cloud Messaging callbacks. Messages whose origin data is "helpshift" go to the
 * Helpshift backend provider; all others become a native "push_notification" message carrying
 * sender, recipient and every data pair. New tokens are saved to default shared preferences, where
 * getFcmToken reads them back, and passed to two registration hooks.
 */
package com.taltatia.mortar;

import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
	private static final String TAG = "FirebaseMessagingService";
	private static final String FCM_TOKEN_KEY = "mortar_fcm_token";
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		String origin = remoteMessage.getData().get("origin");
		if(origin != null && origin.equals("helpshift"))
		{
			Provider_HelpshiftBackend.HandleFCMMessage(remoteMessage);
			return;
		}
		
		String notification_source = remoteMessage.getFrom();
		String notification_object = remoteMessage.getTo();
		
		// A null sender or recipient becomes an empty string before being handed to native code.
		long msg = NativeGameLib.CreateMessage("push_notification", notification_source == null ? "":notification_source, notification_object == null ? "":notification_object);
		NativeGameLib.AddIntValueToMessage(msg, "received_on_open", 0);
		
		for(Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
		{
			// Each data pair is added as a string value, including origin when it is present but
			// not "helpshift".
			NativeGameLib.AddStringValueToMessage(msg, entry.getKey(), entry.getValue());
		}
		
		NativeGameLib.DispatchMessage(msg);
	}
	
	@Override
	public void onNewToken(String fcmToken)
	{
		Log.d(TAG, "Refreshed token: " + fcmToken);
		
		PreferenceManager
			.getDefaultSharedPreferences(MortarApplication.getContext())
			.edit()
			.putString(FCM_TOKEN_KEY, fcmToken)
			.apply();
		
		Provider_HelpshiftBackend.RegisterDeviceToken(fcmToken);
		FacebookAnalyticsService.RegisterDeviceToken(fcmToken);
	}
	
	public static String getFcmToken()
	{
		// Returns null until onNewToken has stored a token.
		return PreferenceManager
				.getDefaultSharedPreferences(MortarApplication.getContext())
				.getString(FCM_TOKEN_KEY, null);
	}
	
	public static boolean GetRegistrationStatus()
	{
		// Reports whether notifications are enabled for the app, independent of whether a token
		// exists.
		return NotificationManagerCompat.from(MortarApplication.getContext()).areNotificationsEnabled();
	}
}
