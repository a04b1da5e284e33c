// Replacement for a missing anonymous class of PaymentAPI (game-center SDK shipped in the tree), written from its
// caller: once the player is signed in, the products whose stale counts were reset are stored again, stamped with
// this package version, so the reset holds at the next start.
package com.talvetro.gamecenter.payment;

import android.content.Context;
import android.util.Log;

import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

class PaymentAPI$2 implements Runnable
{
    private final PaymentAPI paymentApi;
    private final Context context;

    PaymentAPI$2(PaymentAPI paymentApi, Context context)
    {
        this.paymentApi = paymentApi;
        this.context = context;
    }

    static void storeProducts(PaymentAPI paymentApi, Context context)
    {
        List<Item> products = paymentApi.productsList();
        if (products == null)
            return;
        ArrayList<Item> stored = new ArrayList<Item>(products);
        String pkgVersionCode = DGCInternal.getInstance(context).getPkgVersionCode();
        for (Item item : stored)
            item.myId = pkgVersionCode;
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(PaymentAPI.LOCAL_FILE_NAME, Context.MODE_PRIVATE)))
        {
            out.writeObject(stored);
        }
        catch (IOException e)
        {
            Log.e("PaymentAPI", "storing products failed: " + e);
        }
    }

    @Override
    public void run()
    {
        storeProducts(paymentApi, context);
    }
}
