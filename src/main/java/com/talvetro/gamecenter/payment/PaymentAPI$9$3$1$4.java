/*
 * Runnable posted when retrieving the integral itself fails. It reports
 * onPointsSpentOnCustomProductFailed with the product id, reaching PaymentAPI through three outer
 * links.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$9$3$1$4 implements Runnable {

    private final String productId;

    private PaymentAPI$9$3$1 outer;

    PaymentAPI$9$3$1$4(PaymentAPI$9$3$1 parent, String s) {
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
