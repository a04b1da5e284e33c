/*
 * Runnable that reports a failed offer points retrieval to the delegate, which it reaches through
 * the enclosing PaymentAPI$8's paymentApi.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$8$2 implements Runnable {

    private PaymentAPI$8 outer;

    PaymentAPI$8$2(PaymentAPI$8 paymentapi8) {
        outer = paymentapi8;
    }

    @Override
    public void run() {
        if (outer.paymentApi.delegate != null) {
            outer.paymentApi.delegate.onOffersPointsGotFailed();
        }
    }

}
