/*
 * Integral callback that decides whether a custom product can be bought with points. Once the
 * balance arrives, it compares the balance with the required amount, creates a payment order on
 * the server, and posts a task that spends the points against that order. Each failing step posts
 * one runnable that reports onPointsSpentOnCustomProductFailed with the product id. The failing
 * steps are a short balance, an error from payments/create, and a failed retrieval.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.integral.IntegralCallback;
import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DebugLog;
import com.talvetro.lib.net.HttpRequest;
import com.talvetro.lib.internal.ErrorResponse;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.lib.internal.ResponseParser;

import java.util.HashMap;

class PaymentAPI$9$3$1 implements IntegralCallback {

    private final int australianDollar;

    private final DGCInternal internal;

    private final IntegralManager integralmanager;

    private final int paymethod;

    private final String productId;

    private final CustomProduct product;

    PaymentAPI$9$3 outer;

    PaymentAPI$9$3$1(PaymentAPI$9$3 parent, int i, int j,
            String s, CustomProduct customproduct, DGCInternal dgcinternal,
            IntegralManager integralmanager1) {
        outer = parent;
        australianDollar = i;
        paymethod = j;
        productId = s;
        product = customproduct;
        internal = dgcinternal;
        integralmanager = integralmanager1;
    }

    @Override
    public void onRetrieveIntegralSuc(int i) {
        // The current thread name is logged to show which thread the integral manager called back
        // on.
        DebugLog.d("PaymentAPI", Thread.currentThread().getName());
        DebugLog.d("PaymentAPI", (new StringBuilder())
                .append("integral:").append(i).toString());
        // Example: needing 25 with a balance of 30 proceeds, while a balance of 20 takes the else
        // branch. Equal values also proceed.
        if (australianDollar <= i) {
            HashMap hashmap = new HashMap();
            hashmap.put("type", "6");
            // An amount of -1 is left out of the request; paymethod follows the same rule below.
            if (australianDollar != -1) {
                hashmap.put("recharge", String.valueOf(australianDollar));
            }
            hashmap.put("quantity", "1");
            hashmap.put("channel_id", DGCInternal.getInstance().getChannelId());
            if (-1 != paymethod) {
                hashmap.put("paymethod", String.valueOf(paymethod));
            }
            if (productId != null) {
                hashmap.put("product_id", productId);
            }
            if (product.name != null) {
                hashmap.put("product_name", product.name);
            }
            // A price of exactly 0 is not sent.
            if (0.0F != product.price) {
                hashmap.put("price", String.valueOf(product.price));
            }
            HttpRequest httprequest = HttpClient.createRequest(
                    "POST", "payments/create", hashmap, 4353);
            // execute(121) yields either an ErrorResponse or an object that is used directly as a
            // PaymentOrder. Nothing is spent unless the order was created.
            Object obj = (new ResponseParser(httprequest)).execute(121);
            if (obj instanceof ErrorResponse) {
                internal.post(new PaymentAPI$9$3$1$1(this, productId));
                return;
            }
            PaymentOrder order = (PaymentOrder) obj;
            // The spend runs in a separately posted task, not inside this callback.
            internal.post(new PaymentAPI$9$3$1$2(this, integralmanager, australianDollar,
                    internal, order, productId));
        } else {
            internal.post(new PaymentAPI$9$3$1$3(this, productId));
        }
    }

    @Override
    public void onRetrieveIntegralFailed() {
        internal.post(new PaymentAPI$9$3$1$4(this, productId));
    }
}
