/*
 * Runnable posted when payments/create returns an error. It reaches the delegate three enclosing
 * levels up and reports the product id as a failed spend.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$9$3$1$1 implements Runnable {

    private final String productId;

    private PaymentAPI$9$3$1 outer;

    PaymentAPI$9$3$1$1(PaymentAPI$9$3$1 parent, String s) {
        outer = parent;
        productId = s;
    }

    @Override
    public void run() {
        if (outer.outer.outer.paymentApi.delegate != null) {
            outer.outer.outer.paymentApi.delegate
                    .onPointsSpentOnCustomProductFailed(productId);
        }
    }

}
