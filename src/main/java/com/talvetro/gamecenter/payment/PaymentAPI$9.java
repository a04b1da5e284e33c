/*
 * Starts spending points on a custom product. It checks integral availability, fetches a rate from
 * paymentprofile/show, converts the product price with that rate, and posts work to internal in a
 * fixed order. First PaymentAPI$9$2 prepares the integral manager and clears a shared wait flag,
 * while this thread loops until the flag is clear. Only then is PaymentAPI$9$3 posted to retrieve
 * the balance and continue the purchase. Each early failure posts a runnable that reports the
 * product as a failed spend.
 */
package com.talvetro.gamecenter.payment;

import android.util.Log;

import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.net.HttpRequest;
import com.talvetro.lib.internal.ErrorResponse;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.lib.internal.ResponseParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentAPI$9 implements Runnable {

    private final DGCInternal internal;

    private final CustomProduct product;

    private final String productId;

    PaymentAPI paymentApi;

    PaymentAPI$9(PaymentAPI paymentapi, DGCInternal dgcinternal, CustomProduct customproduct,
            String s) {
        this.paymentApi = paymentapi;
        internal = dgcinternal;
        product = customproduct;
        productId = s;
    }

    @Override
    public void run() {
        // The security info value is both the paymethod query parameter and the int given to
        // PaymentAPI$9$2 and PaymentAPI$9$3.
        int i = internal.getSecurityInfo();
        if (internal.isIntegralAvailable()) {
            HashMap hashmap = new HashMap();
            hashmap.put("paymethod", Integer.valueOf(i));
            HttpRequest httprequest = HttpClient.createRequest("GET",
                    "paymentprofile/show", hashmap, 257);
            Object obj = (new ResponseParser(httprequest)).execute(-1);
            if (obj instanceof ErrorResponse) {
                // A request error reports the product id as a failed spend through PaymentAPI$9$1.
                internal.post(new PaymentAPI$9$1(this, productId));
            } else {
                try {
                    obj = new JSONObject((String) obj);
                    obj = ((JSONObject) obj).getJSONObject("result");
                    float f = ((JSONObject) obj).getInt("rate");
                    // Example: price 2.5 with rate 10 gives 25. Because (int) truncates, price
                    // 2.55 with rate 10 also gives 25, not 26.
                    final int australianDollar = (int) (product.price * f);
                    final IntegralManager integralmanager = IntegralManager.getInstance();
                    final PaymentAPI.WaitClass waitClass = paymentApi.new WaitClass();
                    // The flag is set before posting, so a PaymentAPI$9$2 that runs quickly cannot
                    // clear it before this thread starts waiting.
                    waitClass.needWait = true;
                    internal.post(new PaymentAPI$9$2(this, integralmanager, i, internal, waitClass));
                    Log.e("", "before wait");
                    // busy-wait until the posted task clears the flag
                    while (waitClass.needWait)
                        ;
                    // Posting the balance step only after the wait means prepare has returned
                    // before retrieveIntegral is called.
                    internal.post(new PaymentAPI$9$3(this, integralmanager, australianDollar, i,
                            productId, product, internal));
                } catch (JSONException jsonexception) {
                    // A reply without a result object or an integer rate ends up here.
                    internal.post(new PaymentAPI$9$4(this, productId));
                }
            }
        } else {
            internal.post(new PaymentAPI$9$5(this, productId));
        }
    }

}
