/*
 * Keeps the deep-link id taken from an incoming intent in a static field so it can be read back
 * later through the getter.
 */
package com.taltatia.bricknet;

import android.content.Intent;

import com.google.android.gms.plus.PlusShare;

public class GoogleDeepLinkService
{
	//
	//	Interface with native code
	//
	private static native  void GotDeepLinkDataNative(String sDeepLinkData);



	private static String s_deepLinkData = null;

	public static void handleDeepLink(Intent intent)
	{
	 // Overwrites any earlier value, so only the latest intent's id is kept.
	 s_deepLinkData = PlusShare.getDeepLinkId(intent);
	}

	public static String GetDeepLinkData()
	{
		return s_deepLinkData;
	}

}
