/*
 * Runnable posted after a successful integral spend. It passes the product id to the delegate's
 * onPointsSpentOnCustomProduct, following five outer links to reach PaymentAPI.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$9$3$1$2$1$1 implements Runnable {

    private final String productId;

    private PaymentAPI$9$3$1$2$1 outer;

    PaymentAPI$9$3$1$2$1$1(PaymentAPI$9$3$1$2$1 parent, String s) {
        outer = parent;
        productId = s;
    }

    @Override
    public void run() {
        if (outer.outer.outer.outer.outer.paymentApi.delegate != null) {
            outer.outer.outer.outer.outer.paymentApi.delegate
                    .onPointsSpentOnCustomProduct(productId);
        }
    }

}
