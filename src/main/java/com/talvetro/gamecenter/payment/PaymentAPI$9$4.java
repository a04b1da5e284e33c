/*
 * Runnable posted when the paymentprofile/show reply cannot be read as JSON with a result rate. It
 * reports the product id as a failed points spend.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$9$4 implements Runnable {

    private final String productId;

    private PaymentAPI$9 outer;

    PaymentAPI$9$4(PaymentAPI$9 parent, String s) {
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
