/*
 * Runnable posted after a failed integral spend. It passes the product id to
 * onPointsSpentOnCustomProductFailed through five outer links and skips the call when no delegate
 * is set.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$9$3$1$2$1$2 implements Runnable {

    private final String productId;

    private PaymentAPI$9$3$1$2$1 outer;

    PaymentAPI$9$3$1$2$1$2(PaymentAPI$9$3$1$2$1 parent, String s) {
        outer = parent;
        productId = s;
    }

    @Override
    public void run() {
        if (outer.outer.outer.outer.outer.paymentApi.delegate != null) {
            outer.outer.outer.outer.outer.paymentApi.delegate
                    .onPointsSpentOnCustomProductFailed(productId);
        }
    }

}
