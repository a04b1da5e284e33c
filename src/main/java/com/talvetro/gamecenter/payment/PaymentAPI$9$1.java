/*
 * Runnable that reports a failed points spend on a custom product to the delegate. It passes along
 * the string it was built with and skips the call when no delegate is set.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$9$1 implements Runnable {

    private final String message;

    private PaymentAPI$9 outer;

    PaymentAPI$9$1(PaymentAPI$9 parent, String s) {
        outer = parent;
        message = s;
    }

    @Override
    public void run() {
        if (outer.paymentApi.delegate != null) {
            outer.paymentApi.delegate.onPointsSpentOnCustomProductFailed(message);
        }
    }

}
