/*
 * Bridges a MOGA game controller to native game code. The constructor fetches the controller
 * instance for the activity, initialises it and registers a listener. The listener forwards key
 * presses, axis values and connection changes to NativeGameLib. The lifecycle methods forward
 * pause, resume and teardown to the controller. onResume and onPostGameInit re-check the active
 * count so native code learns of an attached controller.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

public class MogaController
{
  Controller       mController = null;
  private Activity mActivity   = null;
  /**
   * Every key, axis, attach and detach report uses this one fixed id, so native code sees all MOGA
   * input as a single device.
   */
  private int      mMogaDeviceId = 666999;

	/**
	 * Inner class, so it reads the enclosing instance's mController and mMogaDeviceId.
	 */
	class MogaControllerListener implements ControllerListener
	{
		public void onKeyEvent(KeyEvent event)
		{
      // Keys not matched below leave deviceKey at 0 and are still forwarded, as key 0.
      int deviceKey = 0;
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_LEFT:  deviceKey = KeyEvent.KEYCODE_DPAD_LEFT; break;
        case KeyEvent.KEYCODE_DPAD_RIGHT: deviceKey = KeyEvent.KEYCODE_DPAD_RIGHT; break;
        case KeyEvent.KEYCODE_DPAD_UP:    deviceKey = KeyEvent.KEYCODE_DPAD_UP; break;
        case KeyEvent.KEYCODE_DPAD_DOWN:  deviceKey = KeyEvent.KEYCODE_DPAD_DOWN; break;
        case KeyEvent.KEYCODE_BUTTON_A:   deviceKey = KeyEvent.KEYCODE_BUTTON_A; break;
        case KeyEvent.KEYCODE_BUTTON_B:   deviceKey = KeyEvent.KEYCODE_BUTTON_B; break;
        case KeyEvent.KEYCODE_BUTTON_X:   deviceKey = KeyEvent.KEYCODE_BUTTON_X; break;
        case KeyEvent.KEYCODE_BUTTON_Y:   deviceKey = KeyEvent.KEYCODE_BUTTON_Y; break;
        case KeyEvent.KEYCODE_BUTTON_L1:  deviceKey = KeyEvent.KEYCODE_BUTTON_L1; break;
        case KeyEvent.KEYCODE_BUTTON_R1:  deviceKey = KeyEvent.KEYCODE_BUTTON_R1; break;
        case KeyEvent.KEYCODE_BUTTON_THUMBL: deviceKey = KeyEvent.KEYCODE_BUTTON_THUMBL; break;
        case KeyEvent.KEYCODE_BUTTON_THUMBR: deviceKey = KeyEvent.KEYCODE_BUTTON_THUMBR; break;
        case KeyEvent.KEYCODE_BUTTON_START:  deviceKey = KeyEvent.KEYCODE_BUTTON_START; break;
        case KeyEvent.KEYCODE_BUTTON_SELECT: deviceKey = KeyEvent.KEYCODE_BUTTON_SELECT; break;
      }

      // The pressed flag is true only for ACTION_DOWN; any other action is reported as a release.
      NativeGameLib.keyEvent(deviceKey, event.getAction() == KeyEvent.ACTION_DOWN, false, mMogaDeviceId);
    }
    
		public void onMotionEvent(MotionEvent event)
		{
      // Each motion event resends all four slots by polling current axis values from mController
      // instead of reading the event; slots 0 and 1 carry one trigger value with 0 as second
      // component, slots 2 and 3 carry the (X, Y) and (Z, RZ) stick pairs.
      NativeGameLib.motionEvent(mMogaDeviceId, 0, mController.getAxisValue(MotionEvent.AXIS_LTRIGGER), 0.0f);
      NativeGameLib.motionEvent(mMogaDeviceId, 1, mController.getAxisValue(MotionEvent.AXIS_RTRIGGER), 0.0f);
      NativeGameLib.motionEvent(mMogaDeviceId, 2, mController.getAxisValue(MotionEvent.AXIS_X), mController.getAxisValue(MotionEvent.AXIS_Y));
      NativeGameLib.motionEvent(mMogaDeviceId, 3, mController.getAxisValue(MotionEvent.AXIS_Z), mController.getAxisValue(MotionEvent.AXIS_RZ));
		}

		public void onStateEvent(StateEvent event)
		{
			// Only connection state changes are acted on; other state codes do nothing.
			final int stateCode = event.getState();
			switch (stateCode)
			{
			case StateEvent.STATE_CONNECTION:
			{
				final int action = event.getAction();
				switch (action)
				{
				case StateEvent.ACTION_CONNECTED:
				{
					Log.d("taltatia.Mortar", "MOGA Connected");
          OnControllersConnected();
					break;
				}

				case StateEvent.ACTION_DISCONNECTED:
				{
					Log.d("taltatia.Mortar", "MOGA Disconnected");
					OnControllersDisconnected();
					break;
				}

        // Connecting is only logged; native code hears nothing until the connected action arrives.
        case StateEvent.ACTION_CONNECTING:
          Log.d("taltatia.Mortar", "MOGA Trying to connect");
          break;
				}
				break;
			}
			}
		}
	}

  public MogaController(Activity activity)
  {
    mActivity = activity;

    // setup the singleton controller with the activity as the context
    mController = Controller.getInstance( mActivity );
    // The no-argument Handler passed next binds to this thread's Looper, so listener callbacks run
    // on the constructing thread, which must have a Looper.
    mController.init();
    // listen for controller events
    mController.setListener(new MogaControllerListener(), new Handler());
  }

  public void onDestroy()
  {
    if (mController != null)
    {
      mController.exit();
    }
  }

  public void onPause()
  {
    if (mController != null)
    {
      mController.onPause();
    }
  }

  /**
   * After resuming, the active count is re-queried, so native code may receive repeated attach
   * calls for the same id.
   */
  public void onResume()
  {
     if (mController != null)
    {
      mController.onResume();
      OnControllersConnected();
    }
  }

  /**
   * Announces an attached controller once the game is initialised, using the same active-count
   * check as a connect event.
   */
  public void onPostGameInit()
  {
    if (mController != null)
    {
      OnControllersConnected();
    }
  }

  /**
   * When the count is 0, only the log line runs and no attach is sent.
   */
  private void OnControllersConnected()
  {
    // info 2: number of active controllers
    int active_controllers = mController.getInfo ( 2 );
    Log.d("taltatia.Mortar", "OnControllersConnected - active MOGA Controllers: "+active_controllers);
    
    if (active_controllers > 0)
    {
    	NativeGameLib.onGameControllerAttach(mMogaDeviceId, GetControllerName(mMogaDeviceId));
    }    
  }

  /**
   * Detach is reported without checking the active count.
   */
  private void OnControllersDisconnected()
  {
   	NativeGameLib.onGameControllerDetach(mMogaDeviceId);
  }

  /**
   * deviceId is ignored; the name depends only on the product version state, so
   * ACTION_VERSION_MOGAPRO yields the Pro name and any other value the plain name.
   */
  private String GetControllerName(int deviceId)
  {
    String s = "Moga Controller";
    if (mController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION) == Controller.ACTION_VERSION_MOGAPRO)
    {
      s = "Moga Pro Controller";
    }
    
    return s;
  }
}
