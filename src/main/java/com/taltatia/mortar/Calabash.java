/*
 * Gives a test harness a Java entry point into native code. Initialise only logs. CalabashBackDoor
 * forwards a parameter string to the native side and returns the native reply.
 */
package com.taltatia.mortar;

import android.util.Log;

public class Calabash
{
	public static void Initialise()
	{
		Log.i("Mortar.Calabash", "Initialise()");
    }

//*****************************************************************************
// CalabashBackDoor
//*****************************************************************************
	public static String CalabashBackDoor(String parameters)
	{
		// The NativeGameLib lock is held across the native call, so it cannot interleave with the
		// other native calls in this code that take the same lock.
		synchronized (NativeGameLib.GetSyncObj())
		{
            return CalabashBackDoor_Native(parameters);
    	}
	}

//*****************************************************************************
// CalabashBackDoor_Native
//*****************************************************************************
	private native static String CalabashBackDoor_Native(String parameters);
}
