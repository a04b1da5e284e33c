/*
 * Runs a points purchase of a payable product. It checks that integral use is available, fetches a
 * rate from paymentprofile/show, converts the product price with that rate, and then hands two
 * tasks in turn to internal.post. The first task gets the integral manager and a wait object, and
 * the second is posted only after that object's needWait flag has been cleared. Each of the three
 * failure branches instead posts a single task built with the product.
 */
package com.talvetro.gamecenter.payment;

import android.util.Log;

import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.net.HttpRequest;
import com.talvetro.lib.internal.ErrorResponse;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.lib.internal.ResponseParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentAPI$11 implements Runnable {

    private final String productId;

    private final Item item;

    private final PayableProduct product;

    private final DGCInternal internal;

    PaymentAPI paymentApi;

    PaymentAPI$11(PaymentAPI paymentapi, DGCInternal dgcinternal, PayableProduct payableproduct,
            Item item, String s) {
        this.paymentApi = paymentapi;
        internal = dgcinternal;
        product = payableproduct;
        this.item = item;
        productId = s;
    }

    @Override
    public void run() {
        // The security info value is read once and used both as the paymethod query parameter and
        // as an argument to the two posted tasks.
        int i = internal.getSecurityInfo();
        if (internal.isIntegralAvailable()) {
            HashMap hashmap = new HashMap();
            hashmap.put("paymethod", Integer.valueOf(i));
            HttpRequest httprequest = HttpClient.createRequest("GET",
                    "paymentprofile/show", hashmap, 257);
            // On success the reply is treated as a JSON string whose result object holds an
            // integer rate.
            Object obj = (new ResponseParser(httprequest)).execute(-1);
            if (obj instanceof ErrorResponse) {
                internal.post(new PaymentAPI$11$1(this, product));
            } else {
                try {
                    obj = new JSONObject((String) obj);
                    obj = ((JSONObject) obj).getJSONObject("result");
                    float f = ((JSONObject) obj).getInt("rate");
                    // Example: price 2.5 and rate 10 give 25.0, which is truncated to 25; the cast
                    // drops any fraction rather than rounding.
                    final int australianDollar = (int) (product.price * f);
                    final IntegralManager integralmanager = IntegralManager.getInstance();
                    final PaymentAPI.WaitClass waitClass = paymentApi.new WaitClass();
                    // needWait is set before the task is posted, so the loop below cannot miss a
                    // clear made by a posted task that runs quickly.
                    waitClass.needWait = true;
                    internal.post(new PaymentAPI$11$2(this, integralmanager, i, internal, waitClass));
                    Log.e("", "before wait");
                    // busy-wait until the posted task clears the flag
                    while (waitClass.needWait)
                        ;
                    Log.e("", "after wait");
                    // This task carries the converted amount, the security info value, the item,
                    // the product and productId. It is posted only after the wait loop ends.
                    internal.post(new PaymentAPI$11$3(this, integralmanager, australianDollar, i,
                            item, internal, product, productId));
                } catch (JSONException jsonexception) {
                    // A missing result object or rate key ends up here and is reported through a
                    // task rather than thrown.
                    internal.post(new PaymentAPI$11$4(this, product));
                }
            }
        } else {
            // When integral use is unavailable, no request is made at all.
            internal.post(new PaymentAPI$11$5(this, product));
        }
    }

}
