// Stand-in for the Market billing sample (in-app billing v1; the Market service is gone), over the same unpaid store answer as the Play Billing stand-in.
// Billing is supported while the Play Store app is on the device.
package com.example.dungeons;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.example.dungeons.Consts.PurchaseState;
import com.example.dungeons.Consts.ResponseCode;

public class BillingService
{
    public class RequestPurchase
    {
        public final String mProductId;

        RequestPurchase(String productId)
        {
            mProductId = productId;
        }
    }

    public class RestoreTransactions
    {
    }

    private Context mContext;

    public void setContext(Context context)
    {
        mContext = context;
    }

    public boolean checkBillingSupported()
    {
        final boolean supported = BillingClient.isStoreInstalled(mContext);
        ResponseHandler.post(observer -> observer.onBillingSupported(supported));
        return supported;
    }

    /**
     * The request is sent (true) when billing is supported; the outcome comes to the observer.
     */
    public boolean requestPurchase(String productId, String developerPayload)
    {
        if (!BillingClient.isStoreInstalled(mContext))
            return false;
        final RequestPurchase request = new RequestPurchase(productId);
        final Integer approved = BillingClient.takePurchaseApproval();
        if (approved == null || approved != Purchase.PurchaseState.PURCHASED)
        {
            ResponseHandler.post(observer -> observer.onRequestPurchaseResponse(request, ResponseCode.RESULT_USER_CANCELED));
            return true;
        }
        ResponseHandler.post(observer -> {
            observer.onRequestPurchaseResponse(request, ResponseCode.RESULT_OK);
            observer.onPurchaseStateChange(PurchaseState.PURCHASED, productId, 1, System.currentTimeMillis(), developerPayload);
        });
        return true;
    }
}
