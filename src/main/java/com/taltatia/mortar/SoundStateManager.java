/*
 * Keeps native audio paused while the app is paused or the screen is locked, and resumes it only
 * when both conditions are clear. The native pause and resume calls happen only when the combined
 * state changes.
 */
package com.taltatia.mortar;

public class SoundStateManager
{
	private static boolean m_isPaused;
	private static boolean m_screenLocked;
	private static boolean m_soundSystemPaused;
	
	private static boolean ShouldBePaused()
	{
		return m_isPaused || m_screenLocked;
	}
	
	/**
	 * Calls native only when the state changes, so repeated onPause calls pause audio once. If the
	 * screen turns off during a pause and onResume then arrives, audio stays paused until the user
	 * is present.
	 */
	private static void UpdateState()
	{
		boolean shouldBePaused = ShouldBePaused();
		
		if(shouldBePaused != m_soundSystemPaused)
		{
			m_soundSystemPaused = shouldBePaused;
			
			if(m_soundSystemPaused)
				NativeGameLib.pauseAudioSL();
			else
				NativeGameLib.resumeAudioSL();
		}
	}
	
	public static void onPause()
	{
		m_isPaused = true;
		UpdateState();
	}
	
	public static void onRecieveScreenOff()
	{
		m_screenLocked = true;
		UpdateState();
	}
	
	public static void onRecieveUserPresent()
	{
		m_screenLocked = false;
		UpdateState();
	}
	
	public static void onResume()
	{
		m_isPaused = false;
		UpdateState();
	}
	
	/**
	 * Clears both conditions together, so a single touch resumes audio whichever flags were set.
	 */
	public static void onTouch()
	{
		m_isPaused = false;
		m_screenLocked = false;
		UpdateState();
	}
}
