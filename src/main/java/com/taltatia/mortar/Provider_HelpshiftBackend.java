package com.taltatia.mortar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands Helpshift's pushes and the device's push token to the Helpshift SDK.
 */
public class Provider_HelpshiftBackend
{
	public static void HandleFCMMessage(RemoteMessage message)
	{
		// The SDK receives the message's data payload only.
		Core.handlePush(MortarApplication.getContext(), message.getData());
	}

	public static void HandleIntent(Context context, Intent intent)
	{
		Map<String, String> data = new HashMap<String, String>();
		Bundle extras = intent.getExtras();
		for (String key : extras.keySet())
		{
			// String.valueOf turns every extra into text, so a null extra becomes "null".
			data.put(key, String.valueOf(extras.get(key)));
		}
		Core.handlePush(context, data);
	}

	public static void RegisterDeviceToken(String token)
	{
		Core.registerDeviceToken(MortarApplication.getContext(), token);
	}
}
