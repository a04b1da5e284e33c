/*
 * Saves and switches the device's SRS TruMedia audio effect through AudioManager key-value
 * parameters, using the application context to reach the audio service. InitSRS reads the current
 * enable, preset and skip values into instance fields, then forces skip on and the preset to
 * SRS_PRESET without turning the effect on. EnableSRS and DisableSRS change only the enable flag.
 * DeinitSRS disables the effect and then writes the saved values back. The enabled flag is static
 * and shared by all instances, while the saved settings belong to one instance, so DeinitSRS
 * should run on the same instance that ran InitSRS.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class SrsSound
{
    /**
     * Static, so IsEnabled reports the most recent Enable, Disable, Init or Deinit call on any
     * instance.
     */
    private static boolean mIsEnabled = false;

    private static final int SRS_PRESET = 1;

    /**
     * These defaults are what DeinitSRS writes back when InitSRS was never called or found no
     * entry for that key.
     */
    private int mSRSTruMediaPreset = 0;    // Preset 0
    private int mSRSTruMediaSkip = 1;      // Skip enabled
    private int mSRSTruMediaEnabled = 1;   // Enabled

    public void DeinitSRS()
    {
        Log.e("taltatia.Mortar", "DeinitSRS()");

        // Enable is written as 0 here and then overwritten below with the saved value, so an
        // effect that was originally on ends up on again.
        DisableSRS();

        Application ctx = MortarApplication.getContext();
        AudioManager myAudioMgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // Set preferences back to previous preset
        {
            String params = "srs_cfg:trumedia_enable=" + mSRSTruMediaEnabled + ";";
            myAudioMgr.setParameters(params);
        }
        {
            String params = "srs_cfg:trumedia_skip=" + mSRSTruMediaSkip + ";";
            myAudioMgr.setParameters(params);
        }
        {
            String params = "srs_cfg:trumedia_preset=" + mSRSTruMediaPreset + ";";
            myAudioMgr.setParameters(params);
        }

        mIsEnabled = false;
    }

    public void DisableSRS()
    {
        Log.e("taltatia.Mortar", "DisableSRS()");

        Application ctx = MortarApplication.getContext();
        AudioManager myAudioMgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // Disable SRS Tru Media
        String params = "srs_cfg:trumedia_enable=0;";
        myAudioMgr.setParameters(params);

        mIsEnabled = false;
    }

    public void EnableSRS()
    {
        Log.e("taltatia.Mortar", "EnableSRS()");

        Application ctx = MortarApplication.getContext();
        AudioManager myAudioMgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // Enable SRS Tru Media
        String params = "srs_cfg:trumedia_enable=1;";
        myAudioMgr.setParameters(params);

        mIsEnabled = true;
    }

    public void InitSRS()
    {
        Log.e("taltatia.Mortar", "InitSRS()");

        mIsEnabled = false;

        Application ctx = MortarApplication.getContext();
        AudioManager myAudioMgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // Get current parameters
        String params = myAudioMgr.getParameters("srs_cfg:trumedia_enable;srs_cfg:trumedia_preset;srs_cfg:trumedia_skip");
        // The reply is expected as key=value pairs joined by semicolons; for example
        // "srs_cfg:trumedia_enable=1;srs_cfg:trumedia_preset=3" yields two pairs.
        String[] values = params.split(";");

        // Remember the original settings
        for (int idx = 0; idx < values.length; idx++)
        {
            String[] setting = values[idx].split("=");

            // Entries with no '=' or no value, such as a key the device does not report, leave
            // that field at its current value.
            if (setting.length < 2)
            {
                continue;
            }

            if (setting[0].equals("srs_cfg:trumedia_enable"))
            {
                // Any value that does not start with "0" is stored as 1.
                mSRSTruMediaEnabled = setting[1].startsWith("0") ? 0 : 1;
            }

            if (setting[0].equals("srs_cfg:trumedia_preset"))
            {
                // Integer.parseInt throws NumberFormatException on a non-numeric preset value.
                mSRSTruMediaPreset = Integer.parseInt(setting[1]);
            }

            if (setting[0].equals("srs_cfg:trumedia_skip"))
            {
                mSRSTruMediaSkip = setting[1].startsWith("0") ? 0 : 1;
            }
        }

        // Preset 1
        {
            params = "srs_cfg:trumedia_skip=" + 1 + ";";
            myAudioMgr.setParameters(params);
        }
        {
            params = "srs_cfg:trumedia_preset=" + SRS_PRESET + ";";
            myAudioMgr.setParameters(params);
        }
    }

    public boolean IsEnabled()
    {
        return mIsEnabled;
    }
}
