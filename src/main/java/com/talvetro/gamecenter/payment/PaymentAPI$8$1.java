/*
 * Runnable that passes the points count captured at construction to the delegate's
 * onOffersPointsGot. It does nothing when no delegate is set.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$8$1 implements Runnable {

    private final int points;

    private PaymentAPI$8 outer;

    PaymentAPI$8$1(PaymentAPI$8 paymentapi8, int i) {
        outer = paymentapi8;
        points = i;
    }

    @Override
    public void run() {
        if (outer.paymentApi.delegate != null) {
            outer.paymentApi.delegate.onOffersPointsGot(points);
        }
    }

}
