package com.taltatia.mortar;

import android.view.KeyEvent;
import android.view.SurfaceView;

/**
 * The game's view as the activity and the soft keyboard see it.
 */
public interface IMortarGameView
{
    void RegisterKeyEvent(KeyEvent event);
    void UpdateScreenSize(int width, int height);
    /**
     * MortarGameActivity casts this to GLSurfaceView on pause and resume, so it must be one.
     */
    SurfaceView getSurfaceView();
    TouchInputHandler getTouchInputHandler();
}
