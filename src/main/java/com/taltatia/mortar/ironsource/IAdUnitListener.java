/*
 * Receives ad load, close and click results from ad units.
 */
package com.taltatia.mortar.ironsource;

public interface IAdUnitListener {
    void OnAdLoaded(boolean successful);

    void OnAdClosed(boolean successful);

    void OnAdClicked();
}
