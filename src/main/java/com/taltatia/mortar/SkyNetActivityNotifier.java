/*
 * Implements ActivityNotifier by handing each activity it receives straight to
 * DGC.setCurrentActivity.
 */
package com.taltatia.mortar;

import android.app.Activity;

import com.talvetro.gamecenter.DGC;

public class SkyNetActivityNotifier
implements
ActivityNotifier
{
	@Override
	public void setActivity(Activity activity)
	{
		DGC.setCurrentActivity(activity);
	}
}
