/*
 * Spends the price in points through IntegralManager.spendPoints once the server has returned a
 * PaymentOrder, and hands the product id, order, DGCInternal and product to a
 * PaymentAPI$11$3$1$2$1 callback that applies the outcome.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gc.DGCInternal;

class PaymentAPI$11$3$1$2 implements Runnable {
	
	PaymentAPI$11$3$1	outer;
	private final IntegralManager integral;
	private final int points;
	private final String productId;
	private final PaymentOrder order;
	private final DGCInternal dgc;
	private final PayableProduct product;
	
	PaymentAPI$11$3$1$2(PaymentAPI$11$3$1 outer,
			final IntegralManager integral,
			final int points,
			final String productId,
			final PaymentOrder order,
			final DGCInternal dgc,
			final PayableProduct product) {
		this.outer = outer;
		this.integral = integral;
		this.points = points;
		this.productId = productId;
		this.order = order;
		this.dgc = dgc;
		this.product = product;
	}

	@Override
	public void run() {
		// Passing this lets the callback climb the outer chain to the PaymentAPI and its product
		// list.
		integral.spendPoints(points, new PaymentAPI$11$3$1$2$1(this, productId, order, dgc, product));
	}
}
