/*
 * Reports a finished points purchase: the delegate gets onPointsSpent and then onProductPurchased,
 * each with its own PayableProduct built from the updated item.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Item;

class PaymentAPI$11$3$1$2$1$1 implements Runnable {
	
	private PaymentAPI$11$3$1$2$1	outer;
	private final Item item;
	
	PaymentAPI$11$3$1$2$1$1(PaymentAPI$11$3$1$2$1 outer,
			final Item item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void run() {
		// item is null when no listed product matched the order, and then nothing is reported.
		if (outer.outer.outer.outer.outer.paymentApi.delegate != null && item != null) {
			outer.outer.outer.outer.outer.paymentApi.delegate.onPointsSpent(PaymentAPI.toPayableProduct(item));
			outer.outer.outer.outer.outer.paymentApi.delegate.onProductPurchased(PaymentAPI.toPayableProduct(item));
		}
	}
}
