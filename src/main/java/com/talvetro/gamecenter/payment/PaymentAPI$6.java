/*
 * Handles the reply to syncing an item after it has been consumed. On success the item replaces
 * the old list entry that has the same product identifier, and the delegate gets
 * onProductConsumed. On failure the delegate gets onProductConsumeFailed with the original product
 * and an error built from the response code.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DebugLog;
import com.talvetro.lib.internal.ErrorResponse;
import com.talvetro.lib.internal.ResponseCallback;

class PaymentAPI$6 implements ResponseCallback {

    private final Item item;

    private final PayableProduct product;

    private PaymentAPI paymentApi;

    PaymentAPI$6(PaymentAPI paymentapi, Item item, PayableProduct payableproduct) {
        this.paymentApi = paymentapi;
        this.item = item;
        product = payableproduct;
    }

    @Override
    public void onSuccess(Object obj) {
        DebugLog.d("PaymentAPI", "syncItemAfterConsume suc");
        obj = paymentApi.findItemByIdentifier(item.product.identifier);
        // Removing and then adding moves the updated item to the end of productList instead of
        // keeping its old position.
        paymentApi.productList.remove(obj);
        paymentApi.productList.add(item);
        if (paymentApi.delegate != null) {
            paymentApi.delegate.onProductConsumed(PaymentAPI
                    .toPayableProduct(item));
        }
    }

    @Override
    public void onFail(ErrorResponse errorresponse) {
        if (paymentApi.delegate != null) {
            // A code that is not a decimal integer, or is null, leaves the error code at -1. For
            // example, "404" gives 404 and "E1" gives -1.
            int i = -1;
            try {
                i = Integer.parseInt(errorresponse.code);
            } catch (NumberFormatException _ex) {
            }
            paymentApi.delegate.onProductConsumeFailed(product,
                    new PaymentError(i));
        }
    }

}
