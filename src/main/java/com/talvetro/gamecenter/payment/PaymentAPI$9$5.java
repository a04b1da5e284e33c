/*
 * Runnable posted when integral use is unavailable. It passes the product id to the delegate's
 * onPointsSpentOnCustomProductFailed if a delegate is set.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$9$5 implements Runnable {

    private final String productId;

    private PaymentAPI$9 outer;

    PaymentAPI$9$5(PaymentAPI$9 parent, String s) {
        outer = parent;
        productId = s;
    }

    @Override
    public void run() {
        if (outer.paymentApi.delegate != null) {
            outer.paymentApi.delegate.onPointsSpentOnCustomProductFailed(productId);
        }
    }

}
