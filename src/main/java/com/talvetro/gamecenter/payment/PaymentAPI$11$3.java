/*
 * Starts a points purchase by asking IntegralManager for the current balance. The answer goes to a
 * PaymentAPI$11$3$1 callback, which carries the price in points, pay method, item, product and id,
 * and goes on to create the order or report failure.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;

class PaymentAPI$11$3 implements Runnable {
	
	PaymentAPI$11	outer;
	private final IntegralManager integral;
	private final int points;
	private final int payMethod;
	private final Item item;
	private final DGCInternal dgc;
	private final PayableProduct product;
	private final String productId;
	
	PaymentAPI$11$3(PaymentAPI$11 outer,
			final IntegralManager integral,
			final int points,
			final int payMethod,
			final Item item,
			final DGCInternal dgc,
			final PayableProduct product,
			final String productId) {
		this.outer = outer;
		this.integral = integral;
		this.points = points;
		this.payMethod = payMethod;
		this.item = item;
		this.dgc = dgc;
		this.product = product;
		this.productId = productId;
	}

	@Override
	public void run() {
		integral.fetchPoints(new PaymentAPI$11$3$1(this, points, payMethod, item, dgc, product, integral, productId));
	}
}
