/*
 * Runnable that starts the points purchase of a custom product by asking the integral manager for
 * the current balance. It gives the PaymentAPI$9$3$1 callback everything the later steps need: the
 * amount, paymethod, product id, product, internal and the manager itself.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gc.DGCInternal;

class PaymentAPI$9$3 implements Runnable {

    private final int australianDollar;

    private final IntegralManager integralmanager;

    private final DGCInternal internal;

    private final CustomProduct product;

    private final String productId;

    private final int paymethod;

    /**
     * Package-visible link that the nested callback and runnables use to reach PaymentAPI$9 and
     * then PaymentAPI.
     */
    PaymentAPI$9 outer;

    PaymentAPI$9$3(PaymentAPI$9 parent, IntegralManager integralmanager1, int i,
            int j, String s, CustomProduct customproduct, DGCInternal dgcinternal) {
        outer = parent;
        integralmanager = integralmanager1;
        australianDollar = i;
        paymethod = j;
        productId = s;
        product = customproduct;
        internal = dgcinternal;
    }

    @Override
    public void run() {
        integralmanager.retrieveIntegral(new PaymentAPI$9$3$1(this, australianDollar, paymethod,
                productId, product, internal, integralmanager));
    }

}
