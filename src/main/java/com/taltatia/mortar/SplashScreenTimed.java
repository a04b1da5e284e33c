/*
 * A splash screen that also enforces a minimum display time: it is finished only once its
 * countdown reaches zero and the base splash reports finished.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

public class SplashScreenTimed extends SplashScreen
{
	private float m_remainingTime;
	
	public SplashScreenTimed(Context context, int image, float time)
	{
		super(context, image);
		m_remainingTime = time;
	}
	
	@Override
	public boolean HasFinished()
	{
		Log.i("Taltatia.Mortar", "Splash time remaining: " + String.valueOf(m_remainingTime));
		return (m_remainingTime <= 0.0f) && super.HasFinished();
	}
	
	@Override
	public void Update(float deltaTime)
	{
		// The countdown uses the same units as the time argument. For example, time 2.0 with
		// updates of 0.5 reaches 0 after the fourth update.
		m_remainingTime -= deltaTime;
		super.Update(deltaTime);
	}
}
