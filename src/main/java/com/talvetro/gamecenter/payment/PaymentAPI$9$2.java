/*
 * Runnable that prepares the integral manager with the int it was constructed with and the current
 * integral params. It then clears the wait flag that the posting thread loops on.
 */
package com.talvetro.gamecenter.payment;

import android.util.Log;

import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gc.DGCInternal;

class PaymentAPI$9$2 implements Runnable {

    private final int australianDollar;

    private final IntegralManager integralmanager;

    private final DGCInternal internal;

    private final PaymentAPI.WaitClass waitClass;

    PaymentAPI$9$2(PaymentAPI$9 parent, IntegralManager integralmanager1, int i,
            DGCInternal dgcinternal, PaymentAPI.WaitClass waitclass) {
        integralmanager = integralmanager1;
        australianDollar = i;
        internal = dgcinternal;
        waitClass = waitclass;
    }

    @Override
    public void run() {
        integralmanager.prepare(australianDollar, internal.getIntegralParams());
        // The flag is cleared only after prepare returns, and this is what lets the waiting thread
        // continue. If prepare throws, the flag stays set.
        waitClass.needWait = false;
        Log.e("", "set need wait false");
    }

}
