/*
 * Reports a failed points purchase through the PaymentAPI behind its PaymentAPI$11 owner:
 * onPointsSpentFailed, then onProductPurchaseFailed with code -1, and nothing if no delegate is
 * set.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$11$1 implements Runnable {
	
	private PaymentAPI$11	outer;
	private final PayableProduct product;
	
	PaymentAPI$11$1(PaymentAPI$11 outer,
			final PayableProduct product) {
		this.outer = outer;
		this.product = product;
	}

	@Override
	public void run() {
		if (outer.paymentApi.delegate != null) {
			outer.paymentApi.delegate.onPointsSpentFailed(product);
			outer.paymentApi.delegate.onProductPurchaseFailed(product, new PaymentError(-1));
		}
	}
}
