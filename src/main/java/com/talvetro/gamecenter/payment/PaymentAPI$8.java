/*
 * Integral callback that forwards both outcomes of a points retrieval through internal.post.
 * Success wraps the points in PaymentAPI$8$1 and failure posts PaymentAPI$8$2, so the delegate is
 * never called directly from this callback.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.integral.IntegralCallback;
import com.talvetro.gc.DGCInternal;

class PaymentAPI$8 implements IntegralCallback {

    private final DGCInternal internal;

    /**
     * Package-visible so that PaymentAPI$8$1 and PaymentAPI$8$2 can reach the delegate through it.
     */
    PaymentAPI paymentApi;

    PaymentAPI$8(PaymentAPI paymentapi, DGCInternal dgcinternal) {
        this.paymentApi = paymentapi;
        internal = dgcinternal;
    }

    @Override
    public void onRetrieveIntegralSuc(int points) {
        internal.post(new PaymentAPI$8$1(this, points));
    }

    @Override
    public void onRetrieveIntegralFailed() {
        internal.post(new PaymentAPI$8$2(this));
    }

}
