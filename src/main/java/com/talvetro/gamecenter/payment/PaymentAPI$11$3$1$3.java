/*
 * Queued by PaymentAPI$11$3$1 when the fetched balance is lower than the price in points; it
 * reports the points failure and the purchase failure, code -1, to any delegate.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$11$3$1$3 implements Runnable {
	
	private PaymentAPI$11$3$1	outer;
	private final PayableProduct product;
	
	PaymentAPI$11$3$1$3(PaymentAPI$11$3$1 outer,
			final PayableProduct product) {
		this.outer = outer;
		this.product = product;
	}

	@Override
	public void run() {
		if (outer.outer.outer.paymentApi.delegate != null) {
			outer.outer.outer.paymentApi.delegate.onPointsSpentFailed(product);
			outer.outer.outer.paymentApi.delegate.onProductPurchaseFailed(product, new PaymentError(-1));
		}
	}
}
