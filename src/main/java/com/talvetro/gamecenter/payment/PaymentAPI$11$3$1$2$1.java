/*
 * Receives the result of spending points for a server-created order. On success it adds the order
 * quantity to the matching item in the live PaymentAPI list and queues the success report. It then
 * records the order in LocalStore. On failure it records "0" for the order and queues the failure
 * report.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.integral.IntegralCallback;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.store.LocalStore;

import java.util.List;

class PaymentAPI$11$3$1$2$1 implements IntegralCallback {
	
	PaymentAPI$11$3$1$2	outer;
	private final String productId;
	private final PaymentOrder order;
	private final DGCInternal dgc;
	private final PayableProduct product;
	
	PaymentAPI$11$3$1$2$1(PaymentAPI$11$3$1$2 outer,
			final String productId,
			final PaymentOrder order,
			final DGCInternal dgc,
			final PayableProduct product) {
		this.outer = outer;
		this.productId = productId;
		this.order = order;
		this.dgc = dgc;
		this.product = product;
	}

	@Override
	public void onRetrieveIntegralSuc(int integralCount) {
		Item resultItem = null;
		List<Item> items = outer.outer.outer.outer.paymentApi.productsList();
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			// Only the first item whose identifier equals productId is changed. For example, a
			// count of 2 and an order quantity of 3 leave 5; with no match, resultItem stays null.
			if (item.product.identifier.equals(productId)) {
				item.itemCount += order.quantity;
				resultItem = item;
				break;
			}
		}
		
		dgc.runWhenReady(new PaymentAPI$11$3$1$2$1$1(this, resultItem));
		// mark the order as paid
		LocalStore.put(order.orderId, "1");
		LocalStore.save();
	}
	
	@Override
	public void onRetrieveIntegralFailed() {
		// The order state is saved before the failure report is queued, so it is already stored
		// when the delegate runs.
		LocalStore.put(order.orderId, "0");
		LocalStore.save();
		dgc.runWhenReady(new PaymentAPI$11$3$1$2$1$2(this, product));
	}
}
