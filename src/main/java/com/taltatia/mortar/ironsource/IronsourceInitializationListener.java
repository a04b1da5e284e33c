/*
 * Records whether LevelPlay initialization succeeded, so AdUnitCollection.LoadAd can refuse to
 * load before then. The flag starts false and only a success changes it.
 */
package com.taltatia.mortar.ironsource;

import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;

public class IronsourceInitializationListener implements LevelPlayInitListener {
    private boolean mInitializationSuccessful;

    public boolean isInitializationSuccessful() {
        return mInitializationSuccessful;
    }

    @Override
    public void onInitFailed(LevelPlayInitError initError) {

    }

    @Override
    public void onInitSuccess(LevelPlayConfiguration configuration) {
        mInitializationSuccessful = true;
    }
}
