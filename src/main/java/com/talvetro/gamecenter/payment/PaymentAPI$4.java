/*
 * Handles the reply to a product sync. On success the returned list of Item objects replaces
 * paymentApi.productList, each item is converted with toPayableProduct in list order, and the
 * converted list goes to the delegate's onProductsSynced. On failure the delegate's
 * onProductsSyncFailed gets PaymentError code 10.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Item;
import com.talvetro.lib.internal.ErrorResponse;
import com.talvetro.lib.internal.ResponseCallback;

import java.util.ArrayList;
import java.util.Iterator;

class PaymentAPI$4 implements ResponseCallback {

    private PaymentAPI paymentApi;

    PaymentAPI$4(PaymentAPI paymentapi) {
        paymentApi = paymentapi;
    }

    @Override
    public void onSuccess(Object obj) {
        ArrayList arraylist = (ArrayList) obj;
        ArrayList arraylist1 = new ArrayList();
        // productList keeps the raw Item list, not the converted copy. An empty reply gives the
        // delegate an empty list.
        paymentApi.productList = arraylist;
        Iterator iterator = arraylist.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            obj = (Item) iterator.next();
            PayableProduct payableproduct = PaymentAPI.toPayableProduct((Item) obj);
            arraylist1.add(payableproduct);
        } while (true);
        // With no delegate set, productList is still updated and the converted list is dropped.
        if (paymentApi.delegate != null) {
            paymentApi.delegate.onProductsSynced(arraylist1);
        }
    }

    @Override
    public void onFail(ErrorResponse errorresponse) {
        if (paymentApi.delegate != null) {
            paymentApi.delegate.onProductsSyncFailed(new PaymentError(10));
        }
    }

}
