/*
 * Handles a product sync reply by storing the returned Item list as paymentApi.productList. Unlike
 * PaymentAPI$4, it makes no delegate call on either success or failure.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Item;
import com.talvetro.lib.internal.ErrorResponse;
import com.talvetro.lib.internal.ResponseCallback;

import java.util.ArrayList;
import java.util.Iterator;

class PaymentAPI$5 implements ResponseCallback {

    private PaymentAPI paymentApi;

    PaymentAPI$5(PaymentAPI paymentapi) {
        paymentApi = paymentapi;
    }

    @Override
    public void onSuccess(Object obj) {
        ArrayList arraylist = (ArrayList) obj;
        ArrayList arraylist1 = new ArrayList();
        // productList is replaced before the loop, so it is set even when the reply is empty.
        paymentApi.productList = arraylist;
        Iterator iterator = arraylist.iterator();
        do {
            if (!iterator.hasNext()) {
                return;
            }
            Item item = (Item) iterator.next();
            // toPayableProduct is called once for each item, in iteration order, until the
            // iterator is exhausted.
            obj = PaymentAPI.toPayableProduct(item);
            arraylist1.add(obj);
        } while (true);
    }

    @Override
    public void onFail(ErrorResponse errorresponse) {
    }

}
