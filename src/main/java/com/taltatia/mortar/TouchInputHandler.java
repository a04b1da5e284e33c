package com.taltatia.mortar;

import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;

/**
 * A class that handles touch input from an Activity.
 */
public class TouchInputHandler
{
    protected boolean hasFocus = true;

	/**
	 * Inform the handler that the surface has lost focus
	 */
    public void onFocusLost()
    {
    	hasFocus = false;
		Log.i( "taltatia.Mortar" , "Touch has lost focus" );
    }

    /**
     * Inform the handler that the surface has (re)gained focus
     */
    public void onFocusRetrieved()
    {
    	hasFocus = true;
		Log.i( "taltatia.Mortar" , "Touch has gained focus" );
    }

    /**
     * Handle & pass on a touch event
     * @param event 	The MotionEvent to handle
     */
    public void onTouchEvent( MotionEvent event )
    {
		// Events arriving while unfocused are dropped, not queued.
		if ( hasFocus )
		{
			// get the screen size for normalization
			Display vd = MortarGameActivity.sActivity.getWindowManager().getDefaultDisplay();

			// pass the motion event on to native
			NativeGameLib.touchEvent( event.getAction(),
									  event.getEventTime(),
									  0,
									  event.getX()/vd.getWidth(),
									  event.getY()/vd.getHeight(),
									  event.getPressure(),
									  event.getSize());

			try
			{
				// Sleeping 10 ms after each forwarded event slows the event thread, limiting how
				// fast touch events reach native code.
				Thread.sleep(10);
			}
			catch(InterruptedException e)
			{
			}
		}
    }
}
