package com.taltatia.mortar;

import android.view.Display;
import android.view.MotionEvent;

/**
 * Passes every pointer of a touch on to native, each under its own pointer id.
 */
public class MultiTouchInputHandler extends TouchInputHandler
{
    @Override
    public void onTouchEvent( MotionEvent event )
    {
		// Without focus, touches are dropped and native sees nothing.
		if ( !hasFocus )
		{
			return;
		}

		// Positions reach native as fractions of the display size: x 540 on a display 1080 pixels
		// wide gives 0.5.
		Display vd = MortarGameActivity.sActivity.getWindowManager().getDefaultDisplay();
		int action = event.getActionMasked();
		int actionIndex = event.getActionIndex();

		for ( int i = 0; i < event.getPointerCount(); i++ )
		{
			// A secondary pointer going down or up is that pointer's own down or up; the others move.
			int pointerAction = action;
			if ( action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP )
			{
				if ( i != actionIndex )
					pointerAction = MotionEvent.ACTION_MOVE;
				else
					pointerAction = ( action == MotionEvent.ACTION_POINTER_DOWN ) ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
			}

			// The pointer id, not the index, tells native which finger this is; ids stay with a
			// finger while indexes can shift as other fingers lift.
			NativeGameLib.touchEvent( pointerAction,
									  event.getEventTime(),
									  event.getPointerId( i ),
									  event.getX( i )/vd.getWidth(),
									  event.getY( i )/vd.getHeight(),
									  event.getPressure( i ),
									  event.getSize( i ) );
		}
    }
}
