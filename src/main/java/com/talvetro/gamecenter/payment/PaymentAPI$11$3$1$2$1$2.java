/*
 * Queued by PaymentAPI$11$3$1$2$1 when spending points for an already created order fails; the
 * PaymentAPI delegate, if set, hears of both failures with code -1.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$11$3$1$2$1$2 implements Runnable {
	
	private PaymentAPI$11$3$1$2$1	outer;
	private final PayableProduct product;
	
	PaymentAPI$11$3$1$2$1$2(PaymentAPI$11$3$1$2$1 outer,
			final PayableProduct product) {
		this.outer = outer;
		this.product = product;
	}

	@Override
	public void run() {
		if (outer.outer.outer.outer.outer.paymentApi.delegate != null) {
			outer.outer.outer.outer.outer.paymentApi.delegate.onPointsSpentFailed(product);
			outer.outer.outer.outer.outer.paymentApi.delegate.onProductPurchaseFailed(product, new PaymentError(-1));
		}
	}
}
