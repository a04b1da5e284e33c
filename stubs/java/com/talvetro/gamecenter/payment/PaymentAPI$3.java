// Replacement for a missing anonymous class of PaymentAPI (game-center SDK shipped in the tree), written from its
// caller: the bundled products' counts were reset; once the player is signed in, the reset list is stored.
package com.talvetro.gamecenter.payment;

import android.content.Context;

class PaymentAPI$3 implements Runnable
{
    private final PaymentAPI paymentApi;
    private final Context context;

    PaymentAPI$3(PaymentAPI paymentApi, Context context)
    {
        this.paymentApi = paymentApi;
        this.context = context;
    }

    @Override
    public void run()
    {
        PaymentAPI$2.storeProducts(paymentApi, context);
    }
}
