/*
 * Integral callback for the spend step. It records the outcome in LocalStore under the order id,
 * "1" for success and "0" for failure, and commits each write. It then posts the matching delegate
 * notification.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gamecenter.integral.IntegralCallback;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.store.LocalStore;

class PaymentAPI$9$3$1$2$1 implements IntegralCallback {

    private final PaymentOrder order;

    private final DGCInternal internal;

    private final String productId;

    /**
     * Package-visible so that the nested runnables can climb through outer to reach PaymentAPI.
     */
    PaymentAPI$9$3$1$2 outer;

    PaymentAPI$9$3$1$2$1(PaymentAPI$9$3$1$2 parent, DGCInternal dgcinternal, PaymentOrder paymentorder,
            String s) {
        this.outer = parent;
        internal = dgcinternal;
        order = paymentorder;
        productId = s;
    }

    @Override
    public void onRetrieveIntegralSuc(int i) {
        // On success the notification is posted before the flag is stored; the failure path stores
        // its flag first and posts afterwards.
        internal.post(new PaymentAPI$9$3$1$2$1$1(this, productId));
        LocalStore.put(order.orderId, "1");
        LocalStore.commit();
    }

    @Override
    public void onRetrieveIntegralFailed() {
        LocalStore.put(order.orderId, "0");
        LocalStore.commit();
        internal.post(new PaymentAPI$9$3$1$2$1$2(this, productId));
    }

}
