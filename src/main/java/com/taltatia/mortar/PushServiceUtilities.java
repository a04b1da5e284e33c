/*
 * Static helpers that register the app with GCM and read fields from the most recently stored push
 * bundle. The activity field must be set before the sender-ID, registration and token methods run,
 * since each passes it to the package manager or GCMRegistrar. AttemptRegisterForPushNotifications
 * reads the sender ID from the activity's manifest metadata. The Extract methods read only
 * lastBundle, which this class never assigns beyond null.
 */
package com.taltatia.mortar;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class PushServiceUtilities
{
	public static MortarGameActivity activity = null;
	public static Bundle lastBundle;
	
	static
	{
		lastBundle = null;
	}
	
	public static String GetGCMSenderIdFromManifest()
	{
		String senderID = "";
		// Any failure here, such as an activity with no metadata bundle, is caught below and
		// yields the empty sender ID.
		try
		{
			PackageManager pm = activity.getPackageManager();
			ActivityInfo ai = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			
			if (bundle.containsKey("com.taltatia.mortar.GCMSenderId"))
			{
				String id = bundle.getString("com.taltatia.mortar.GCMSenderId");
				String token = "id=";
				
				// Skips past the first "id=", so "id=12345" gives begin 3 and a sender ID of
				// "12345".
				int begin = id.indexOf(token) + token.length();
				
				senderID = id.substring(begin);
			}
			else
			{
				Log.e("taltatia.mortar", "GCMSenderId not found!");
			}
		}
		catch (Throwable t)
		{
			Log.e("taltatia.mortar", "Couldn't get GCM Sender ID");
		}
		
		return senderID;
	}
	
	
	public static void AttemptRegisterForPushNotifications()
	{
		try
		{
			// Only UnsupportedOperationException is caught, so other exceptions from registration
			// reach the caller.
			GCMRegistrar.register(activity, GetGCMSenderIdFromManifest());
		}
		catch (UnsupportedOperationException ex)
		{
			Log.e("taltatia.mortar", "GCM Not supported");
		}
	}
	
	public static String ExtractDeviceToken()
	{
		String deviceToken = "";
		
		try
		{
			GCMRegistrar.checkDevice(activity);
			GCMRegistrar.checkManifest(activity);
			deviceToken = GCMRegistrar.getRegistrationId(activity);
		}
		catch (UnsupportedOperationException ex)
		{
			Log.e("taltatia.mortar", "GCM Not supported");
		}
		
		return deviceToken;
	}
	
	public static String ExtractNotificationMessage()
	{
		// With no stored bundle each extractor returns "", but a stored bundle missing the key
		// makes getString return null.
		if (lastBundle == null) 
			return "";
		return lastBundle.getString("payload");
	}
	
	public static String ExtractNotificationPushHash()
	{
		if (lastBundle == null) 
			return "";
		
		return lastBundle.getString("p");
	}
	
	public static String ExtractNotificationSplitId()
	{
		if (lastBundle == null) 
			return "";
		
		return lastBundle.getString("s");
	}
	
	public static String ExtractNotificationTemplateId()
	{
		if (lastBundle == null) 
			return "";
		
		return lastBundle.getString("t");
	}
	
	public static String ExtractNotificationOptionalData()
	{
		if (lastBundle == null) 
			return "";
		
		return lastBundle.getString("o");
	}
}
