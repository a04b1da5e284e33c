/*
 * Tracks game controllers and reports them to native code as they appear and disappear. The
 * constructor registers for input-device events and at once attaches every device already present.
 * Attaching passes on only devices whose sources include both the gamepad and joystick bits,
 * sending the id with a name. Removals are forwarded without filtering. onResume and
 * onPostGameInit re-scan all devices, so native code can receive repeated attach calls for the
 * same id.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.Set;

public class AndroidGameControllerManager implements InputManager.InputDeviceListener {
  private InputManager mInputManager = null;
  private Activity mActivity = null;

  public AndroidGameControllerManager(Activity activity) {
    mActivity = activity;
    mInputManager = (InputManager)MortarApplication.getContext().getSystemService(Context.INPUT_SERVICE);
    if (mInputManager != null) {
      // A null handler makes the listener callbacks run on the calling thread's looper.
      mInputManager.registerInputDeviceListener(this, null);
    }

    ReconnectControllers();
  }

  private void AttachController(int deviceId) {
    if (!IsValidGameController(deviceId)) {
      return;
    }

    String deviceName = GetControllerName(deviceId);
    NativeGameLib.onGameControllerAttach(deviceId, deviceName);
  }

  private void DetachController(int deviceId) {
    // Detach is sent for every removed id, including devices that never passed
    // IsValidGameController and so were never attached.
    NativeGameLib.onGameControllerDetach(deviceId);
  }

  /**
   * Only reached after IsValidGameController has found the device, so getDevice is expected to
   * return it here.
   */
  private String GetControllerName(int deviceId) {
      InputDevice inputDevice = InputDevice.getDevice(deviceId);
      String inputDeviceName = inputDevice.getName();
      if (inputDeviceName.contains("Broadcom")) {
        // Prefer a paired Samsung device name when one is found
        String backupName = getBackupBluetoothName();
        // An empty result means no matching paired device, so the name reported by the input
        // system is kept.
        if (!backupName.isEmpty()) {
          inputDeviceName = backupName;
        }
      }

    return inputDeviceName;
  }

  private boolean IsValidGameController(int deviceId) {
    InputDevice inputDevice = InputDevice.getDevice(deviceId);
    if (inputDevice == null) {
      return false;
    }

    int sources = inputDevice.getSources();

    // Both masks must be fully present: a device that reports only SOURCE_GAMEPAD fails the
    // joystick comparison and is rejected.
    if (((sources & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD) ||
        ((sources & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK)) {
      return false;
    }
    return true;
  }

  private void ReconnectControllers() {
    // The list only removes duplicate ids within one scan; it is rebuilt on each call, so earlier
    // scans never suppress an attach.
    ArrayList<Integer> connectedDevices = new ArrayList<>();
    for (int deviceId : InputDevice.getDeviceIds()) {
      if (!connectedDevices.contains(deviceId)) {
        AttachController(deviceId);
        connectedDevices.add(deviceId);
      }
    }
  }

  /**
   * Returns the first bonded Bluetooth device whose name contains "Samsung". It returns "" when
   * none matches, and also when any exception is thrown and logged, such as having no default
   * adapter.
   */
  public String getBackupBluetoothName() {
    try {

      Set<BluetoothDevice> setBTDevice = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

      // If there are paired devices
      if(setBTDevice.size()>0) {

        // Loop through paired devices
        for(BluetoothDevice dev : setBTDevice) {
          if(dev.getName().contains("Samsung")) {
            return dev.getName();
          }
        }
      }

    }
    catch(Exception e)

    {
      Log.i("taltatia.Mortar", e.toString());
    }
    return "";
  }

  @Override
  public void onInputDeviceAdded(int deviceId) {
    Log.v("taltatia.Mortar", "onInputDeviceAdded called, id is: " + deviceId);
    AttachController(deviceId);
  }

  /**
   * Changes to a device that is already connected are ignored; only additions and removals reach
   * native code.
   */
  @Override
  public void onInputDeviceChanged(int deviceId) {
  }

  @Override
  public void onInputDeviceRemoved(int deviceId)
  {
    Log.v("taltatia.Mortar", "onInputDeviceRemoved called, id is: " + deviceId);
    DetachController(deviceId);
  }

  public void onPause() {
  }

  public void onPostGameInit() {
    ReconnectControllers();
  }

  public void onResume() {
    // Re-announces every device present at resume, since attach calls are not tracked between
    // scans.
    ReconnectControllers();
  }
}
