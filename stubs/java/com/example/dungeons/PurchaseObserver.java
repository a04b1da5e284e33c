// Stand-in for the Market billing sample (in-app billing v1; the Market service is gone), over the same unpaid store answer as the Play Billing stand-in.
package com.example.dungeons;

import android.app.Activity;
import android.os.Handler;

import com.example.dungeons.BillingService.RequestPurchase;
import com.example.dungeons.BillingService.RestoreTransactions;
import com.example.dungeons.Consts.PurchaseState;
import com.example.dungeons.Consts.ResponseCode;

/**
 * Told of the store's answers, on the handler's thread.
 */
public abstract class PurchaseObserver
{
    final Activity mActivity;
    final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler)
    {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);
}
