/*
 * Passes billing callbacks on to native game code. Purchase-state changes and purchase-request
 * responses are logged and then reported through PurchaseResult. PurchaseResult and UpdateProduct
 * both hold the lock from NativeGameLib.GetSyncObj() while calling their native method, so these
 * calls are serialized with other holders of that lock. The billing-support and
 * restore-transaction callbacks do nothing here.
 */
package com.example.dungeons;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.example.dungeons.BillingService.RequestPurchase;
import com.example.dungeons.BillingService.RestoreTransactions;
import com.example.dungeons.Consts.PurchaseState;
import com.example.dungeons.Consts.ResponseCode;
import com.taltatia.mortar.NativeGameLib;

class MortarPurchaseObserver extends PurchaseObserver 
{
    private static final String TAG = "taltatia.Mortar.PurchaseObserver";


	public MortarPurchaseObserver(Activity activity, Handler handler) 
	{
		super(activity, handler);
		Log.i(TAG, "Contructing");
	}

    private void logProductActivity(String product, String activity) {
    	Log.i("taltatia.Mortar", "ProductActivity: " + product + ":" + activity);
    }

	@Override
	public void onBillingSupported(boolean supported) 
	{
	}
	
    public void UpdateProduct(String productId, String title, String price)
    {
		synchronized (NativeGameLib.GetSyncObj())
		{
			UpdateProductNative(productId, title, price);
		}
    }
    
    @Override
    public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload) 
    {
        // A null payload is logged without the payload line, so the log never shows the literal
        // text "null".
        if (developerPayload == null)
        {
        	logProductActivity(itemId, purchaseState.toString());
        } else 
        {
        	logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
        }
        
        // Only PURCHASED counts as success, with reason 0; every other state reports failure with
        // reason 1.
        if (purchaseState == PurchaseState.PURCHASED)
        {
        	PurchaseResult(itemId, true, 0);
        } else 
        {
        	PurchaseResult(itemId, false, 1);
        }
    }

    public void PurchaseResult(String productId, boolean success, int reason)
    {
		synchronized (NativeGameLib.GetSyncObj())
		{
			PurchaseResultNative(productId, success, reason);
		}
    }
    
    @Override
    public void onRequestPurchaseResponse(RequestPurchase request,
            ResponseCode responseCode) 
    {
        // RESULT_OK only logs and reports nothing to native code here, while every other code
        // reports failure right away.
        if (responseCode == ResponseCode.RESULT_OK)
        {
        	logProductActivity(request.mProductId, "sending purchase request");
        } 
        else if (responseCode == ResponseCode.RESULT_USER_CANCELED) 
        {
        	// The reason sent is the enum ordinal, so its value changes if the ResponseCode
        	// constants are reordered.
        	PurchaseResult(request.mProductId, false, ResponseCode.RESULT_USER_CANCELED.ordinal());
        	logProductActivity(request.mProductId, "dismissed purchase dialog");
        } 
        else 
        {
        	// Every other code is reported as RESULT_ERROR's ordinal, so native code cannot tell
        	// these codes apart; the actual code appears only in the log.
        	PurchaseResult(request.mProductId, false, ResponseCode.RESULT_ERROR.ordinal());
        	logProductActivity(request.mProductId, "request purchase returned " + responseCode);
        }
    }

    @Override
    public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) 
    {
		if (responseCode == ResponseCode.RESULT_OK)
		{
		}
    }

    private native void UpdateProductNative(String productId, String title, String price);
    private native void PurchaseResultNative(String productId, boolean success, int reason);

}
