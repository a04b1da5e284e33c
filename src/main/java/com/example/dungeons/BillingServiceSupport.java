/*
 * Creates one BillingService bound to Advertising.activity and registers a MortarPurchaseObserver
 * with ResponseHandler. It shows a dialog if billing is unsupported. requestPurchase forwards to
 * that service, so initialize must run first.
 */
package com.example.dungeons;

import android.util.Log;

import com.taltatia.mortar.Advertising;

public class BillingServiceSupport 
{
	private static BillingService sBillingService = null;
	private static MortarPurchaseObserver sPurchaseObserver = null;

    public static void initialize()
    {
		Log.i("taltatia.Mortar", "BillingServiceSupport initialize");
        sBillingService = new BillingService();
        sBillingService.setContext(Advertising.activity);

        sPurchaseObserver = new MortarPurchaseObserver(Advertising.activity, Advertising.handler);
        ResponseHandler.register(sPurchaseObserver);

        if (!sBillingService.checkBillingSupported()) {
        	// Dialog id 2: cannot connect to the billing service
        	Advertising.activity.showDialog(2);
        }

    }
    
    public static boolean requestPurchase(String itemID, String payload)
    {
    	// If initialize has not run, sBillingService is still null and this call throws
    	// NullPointerException.
    	return sBillingService.requestPurchase(itemID, payload);
    }
    
}
