/*
 * Runnable that tells the PaymentAPI delegate, if one is set, that both the points spend and the
 * purchase of one product failed, with error code -1.
 */
package com.talvetro.gamecenter.payment;

class PaymentAPI$10 implements Runnable {
	
	private PaymentAPI	paymentApi;
	private final PayableProduct product;
	
	PaymentAPI$10(PaymentAPI paymentApi,
			final PayableProduct product) {
		this.paymentApi = paymentApi;
		this.product = product;
	}

	@Override
	public void run() {
		// spendPoints(String) queues this when no item matches, so product is null here and the
		// delegate receives null.
		if (paymentApi.delegate != null) {
			paymentApi.delegate.onPointsSpentFailed(product);
			paymentApi.delegate.onProductPurchaseFailed(product, new PaymentError(-1));
		}
	}
}
