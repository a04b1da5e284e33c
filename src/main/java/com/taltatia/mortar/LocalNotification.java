/*
 * Receives alarms set by LocalNotificationSender and shows them through GCMIntentService.notify
 * marked as local.
 */
package com.taltatia.mortar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotification extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		GCMIntentService.notify(context, intent, true);
		
		// Passes the same arguments to a notify method looked up by class name.
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GCMIntentServiceFacebook", "notify", Context.class, Intent.class, Boolean.class, context, intent, true);
	}
}
