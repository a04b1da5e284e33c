/*
 * Starts the SDK with the given app name and secret key on the UI thread, so Initialise returns
 * before that runs.
 */
package com.taltatia.mortar;

import com.skydeo.skydeosdk.Skydeo;

class Provider_Skydeo
{
	public static void Initialise(final String appName, final String secretKey)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Skydeo.Initialize(MortarGameActivity.sActivity, appName, secretKey);
			}
		});
	}
}
