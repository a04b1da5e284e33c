package com.taltatia.mortar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class HelpshiftGCMIntentService extends GCMBaseIntentService 
{
	private static final String TAG = "HelpshiftGCMIntentService";

	@Override
	protected String[] getSenderIds(Context context) 
	{
		// Returning the sender ID for GCM requested by calling a static function
		// which returns the sender ID from the Manifest
		String[] result = {
			PushServiceUtilities.GetGCMSenderIdFromManifest(),
	    };

	   	return result;
	}

	@Override
	protected void onError(Context context, String errorId) 
	{
		Log.e(TAG, "onError");
	}

	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		// Check to see if this is from Helpshift
		Bundle extras = intent.getExtras();
		String origin = extras.getString("origin");

		if (origin != null && origin.equals("helpshift"))
		{
			Provider_HelpshiftBackend.HandleIntent(context, intent);
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) 
	{
		Log.e(TAG, "onRecoverableError");

		return true;
	}

	@Override
	protected void onRegistered(Context context, String regId) 
	{
		Log.i(TAG, "onRegistered");
		
	}

	@Override
	protected void onUnregistered(Context context, String regId) 
	{
		Log.i(TAG, "onUnregistered");
		
	}

}
