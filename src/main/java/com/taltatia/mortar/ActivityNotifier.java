package com.taltatia.mortar;

import android.app.Activity;

/**
 * Told of the game's activity each time it is created or resumed.
 */
public interface ActivityNotifier
{
    /**
     * Called at create and again on every resume, so the same activity can arrive more than once.
     */
    void setActivity(Activity activity);
}
