/*
 * Queued by PaymentAPI$11$3$1 when payments/create answers with an ErrorResponse; it reports both
 * failures with code -1 to the delegate of the PaymentAPI reached through the outer chain.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$11$3$1$1 implements Runnable {
	
	private PaymentAPI$11$3$1	outer;
	private final PayableProduct product;
	
	PaymentAPI$11$3$1$1(PaymentAPI$11$3$1 outer,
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
