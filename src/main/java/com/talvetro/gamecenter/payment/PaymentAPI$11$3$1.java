/*
 * Handles the balance fetched for a points purchase. If the balance covers the price, it POSTs to
 * payments/create and parses the reply. An ErrorResponse queues a failure report; any other result
 * is taken as the PaymentOrder and queued for spending by PaymentAPI$11$3$1$2. A short balance or
 * a failed fetch also queues a failure report. Every follow-up goes through dgc.runWhenReady
 * rather than running on the callback's thread.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.integral.IntegralCallback;
import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DebugLog;
import com.talvetro.lib.internal.ErrorResponse;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.lib.internal.ResponseParser;
import com.talvetro.lib.net.HttpRequest;

import java.util.HashMap;
import java.util.Map;

class PaymentAPI$11$3$1 implements IntegralCallback {
	
	PaymentAPI$11$3	outer;
	private final int points;
	private final int payMethod;
	private final Item item;
	private final DGCInternal dgc;
	private final PayableProduct product;
	private final IntegralManager integral;
	private final String productId;
	
	PaymentAPI$11$3$1(PaymentAPI$11$3 outer,
			final int points,
			final int payMethod,
			final Item item,
			final DGCInternal dgc,
			final PayableProduct product,
			final IntegralManager integral,
			final String productId) {
		this.outer = outer;
		this.points = points;
		this.payMethod = payMethod;
		this.item = item;
		this.dgc = dgc;
		this.product = product;
		this.integral = integral;
		this.productId = productId;
	}

	@Override
	public void onRetrieveIntegralSuc(int integralCount) {
		DebugLog.debug("PaymentAPI", Thread.currentThread().getName());
		// A price of 50 with a balance of 50 goes ahead, while 51 goes to the else branch. A
		// points value of -1 passes whenever the balance is at least -1, and then no recharge
		// field is sent.
		if (points <= integralCount) {
			//向服务器端获取pay_code
			Map<String,String> params = new HashMap<String, String>();
			params.put("type", "6");
			if (points != -1) {
				params.put("recharge", String.valueOf(points));
			}
			params.put("quantity", "1");
			params.put("channel_id", DGCInternal.getInstance().getChannelId());
			// With payMethod -1 the paymethod field is left out of the request.
			if (-1 != payMethod) {
				params.put("paymethod", String.valueOf(payMethod));
			}
			if (item.product.id != null) {
				params.put("product_id", item.product.id);
			}
			HttpRequest request = HttpClient.request("POST", "payments/create",
					params
					, 4353);
			ResponseParser responseParser = new ResponseParser(request);
			Object resObj = responseParser.parse(121);
			if (resObj instanceof ErrorResponse) {
				dgc.runWhenReady(new PaymentAPI$11$3$1$1(this, product));
				return;
			}
			// Anything that is not an ErrorResponse is taken to be the PaymentOrder.
			PaymentOrder order = (PaymentOrder) resObj;
			dgc.runWhenReady(new PaymentAPI$11$3$1$2(this, integral, points, productId, order, dgc, product));
		}else {
			dgc.runWhenReady(new PaymentAPI$11$3$1$3(this, product));
		}
	}
	
	@Override
	public void onRetrieveIntegralFailed() {
		dgc.runWhenReady(new PaymentAPI$11$3$1$4(this, product));
	}
}
