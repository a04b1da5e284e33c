/*
 * Keeps a set of ad units keyed by id, loads them all at once and shows the ready unit with the
 * highest revenue. SetUnits builds each unit through a factory and gives every unit the shared
 * listener and this collection's OnAdLoaded as its load callback. LoadAd marks a request as
 * pending and asks every unit to load. OnAdLoaded then sends one result per pending request to the
 * listener: the first success, or a failure once no unit is still loading.
 */
package com.taltatia.mortar.ironsource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kotlin.jvm.functions.Function3;

public class AdUnitCollection<T extends IAdUnit, L extends IAdUnitListener> {
    /**
     * Adding an id a second time in SetUnits replaces the earlier unit.
     */
    private final Map<String, T> mUnits = new HashMap<>();
    private final L mListener;
    private final IronsourceInitializationListener mInitializationListener;
    /**
     * True from LoadAd until one result has been reported. Reads and writes happen under this
     * object's monitor.
     */
    private boolean mLoadingPending;
    private final ILog mLog;

    public AdUnitCollection(final L listener, final ILog log, final IronsourceInitializationListener ironsourceInitializationListener) {
        mListener = listener;
        mLog = log;
        mInitializationListener = ironsourceInitializationListener;
    }

    /**
     * Returns null when no unit is ready. The strict less-than keeps the first unit found when
     * revenues tie, and HashMap order is unspecified. Example: ready units at 0.5 and 1.2 give the
     * 1.2 unit.
     */
    private T GetBestReadyUnit() {
        T best = null;

        for (Map.Entry<String, T> entry : mUnits.entrySet()) {
            T unit = entry.getValue();
            if (!unit.IsReady()) {
                continue;
            }

            if (best == null || best.GetRevenue() < unit.GetRevenue()) {
                best = unit;
            }
        }

        return best;
    }

    private boolean IsAnyUnitLoading() {
        return mUnits.entrySet().stream().anyMatch(x -> x.getValue().IsLoading());
    }

    private boolean IsAnyUnitReady() {
        // Only a unit that is ready and not loading counts.
        return mUnits.entrySet().stream().anyMatch(x -> !x.getValue().IsLoading() && x.getValue().IsReady());
    }

    /**
     * Results that arrive after the pending request has been answered are dropped. Example: A and
     * B are loading and A fails, so B still loading means nothing is reported; when B succeeds,
     * true is reported.
     */
    private synchronized void OnAdLoaded(boolean success) {
        if (mLoadingPending == false) {
            return;
        }

        // a failure is only reported once no other unit is still loading
        if (!success && IsAnyUnitLoading()) {
            return;
        }

        mLoadingPending = false;
        mListener.OnAdLoaded(success);
    }

    public void LoadAd() {
        if (!mInitializationListener.isInitializationSuccessful()) {
            mLog.Log("LevelPlay: can't load rewarded, init was not successful");
            // No request is pending yet, so the answer goes to the listener directly.
            mListener.OnAdLoaded(false);
            return;
        }

        // With no units there is nothing to load, so failure is reported at once.
        if (mUnits.isEmpty()) {
            mLog.Log("LevelPlay: No interstitials added, ignoring request");
            mListener.OnAdLoaded(false);
            return;
        }

        synchronized (this) {
            mLoadingPending = true;
        }

        // A unit that is already ready or loading may skip its request and send no callback
        // (InterstitialAd does), which is why readiness is checked again after the loop.
        for (Map.Entry<String, T> entry : mUnits.entrySet()) {
            var unit = entry.getValue();
            unit.LoadAd();
        }

        if (IsAnyUnitReady()) {
            OnAdLoaded(true);
        }
    }

    public void SetUnits(final ArrayList<String> units, Function3<String, L, Consumer<Boolean>, T> adUnitFactory) {
        if (units == null) {
            return;
        }

        for (final String id : units) {
            mLog.Log("LevelPlay: Add unit: {0}", id);
            // The method reference becomes the Consumer<Boolean> each unit calls with its load
            // result.
            mUnits.put(id, adUnitFactory.invoke(id, mListener, this::OnAdLoaded));
        }
    }

    public void ShowAd(String requester) {
        T unit = GetBestReadyUnit();

        // With nothing ready, the listener gets a failed close instead of a shown ad.
        if (unit == null) {
            // no unit ready
            mListener.OnAdClosed(false);
            return;
        }

        // The boolean result is not used; InterstitialAd reports its own show failure to the
        // listener.
        unit.ShowAd(requester);
    }
}
