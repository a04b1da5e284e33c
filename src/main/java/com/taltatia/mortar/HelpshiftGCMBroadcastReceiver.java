package com.taltatia.mortar;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class HelpshiftGCMBroadcastReceiver extends GCMBroadcastReceiver
{
	//
	// Get the name of the required intent service
	//
	protected String getGCMIntentServiceClassName(Context ctx) 
	{
		return HelpshiftGCMIntentService.class.getName();
	}
}
