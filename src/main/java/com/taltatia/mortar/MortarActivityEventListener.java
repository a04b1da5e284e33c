package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

/**
 * Lifecycle events of the game's activity, handed to every registered listener.
 */
public interface MortarActivityEventListener
{
    void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    void OnMortarActivityResume(Activity activity);
    void OnMortarActivityPause(Activity activity);
    void OnMortarActivityStart(Activity activity);
    void OnMortarActivityStop(Activity activity);
    /**
     * Implementers must override this exact name, spelling included.
     */
    void OnMortarActivityDestory(Activity activity);

    /**
     * Empty by default. The activity does nothing else on BACK, so only listeners act on it.
     */
    default void OnBackPressed()
    {
    }
}
