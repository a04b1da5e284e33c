/*
 * Runnable that tells the delegate, when one is set, that retrieving offer points failed.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$7 implements Runnable {

    private PaymentAPI paymentApi;

    PaymentAPI$7(PaymentAPI paymentapi) {
        paymentApi = paymentapi;
    }

    @Override
    public void run() {
        if (paymentApi.delegate != null) {
            paymentApi.delegate.onOffersPointsGotFailed();
        }
    }

}
