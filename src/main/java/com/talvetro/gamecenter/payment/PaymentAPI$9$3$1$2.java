/*
 * Runnable that spends the computed amount through the integral manager for an order already
 * created by payments/create. It hands PaymentAPI$9$3$1$2$1 the order and the product id so the
 * result can be recorded and reported.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gc.DGCInternal;

class PaymentAPI$9$3$1$2 implements Runnable {

    private final int australianDollar;

    private final IntegralManager integralmanager;

    private final String productId;

    private final DGCInternal internal;

    private final PaymentOrder order;

    /**
     * Kept as the link that PaymentAPI$9$3$1$2$1 and its runnables follow up to PaymentAPI.
     */
    PaymentAPI$9$3$1 outer;

    PaymentAPI$9$3$1$2(PaymentAPI$9$3$1 parent, IntegralManager integralmanager1, int i,
            DGCInternal dgcinternal, PaymentOrder paymentorder, String s) {
        outer = parent;
        integralmanager = integralmanager1;
        australianDollar = i;
        internal = dgcinternal;
        order = paymentorder;
        productId = s;
    }

    @Override
    public void run() {
        integralmanager.spendIntegral(australianDollar, new PaymentAPI$9$3$1$2$1(
                this, internal, order, productId));
    }

}
