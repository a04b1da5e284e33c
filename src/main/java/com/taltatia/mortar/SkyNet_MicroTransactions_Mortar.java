/*
 * Bridges the game-center library's payment API to native game code for in-app purchases. The
 * static initialize creates the single instance once and calls init, which registers the inner
 * delegate and syncs products, and initiatePurchaseRequest refuses to run until that has happened.
 * Purchase and sync outcomes arrive on the delegate and are mapped to a PurchaseRequestStatus
 * ordinal. Where relevant they are shown as a toast, and they are passed to native code through
 * PurchaseResult under the shared native lock.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.util.Log;

import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gc.DGCInternal;

import java.util.List;

public class SkyNet_MicroTransactions_Mortar {
	/**
	 * The one instance created by initialize; its delegate is the one registered with the payment
	 * API.
	 */
	static SkyNet_MicroTransactions_Mortar s_instance = null;
	/**
	 * Class-level guard checked by initiatePurchaseRequest, separate from the per-instance
	 * m_bInited flag.
	 */
	static boolean s_initialized = false;
	private boolean m_bInited = false;
	private final SkyNet_MicroTransactions_Mortar_PaymentDelegate m_paymentDelegate = new SkyNet_MicroTransactions_Mortar_PaymentDelegate();

	public void SkyNet_MicroTransactions_Mortar()
	{
		Log.i("gamestudio.Mortar", "SkyNet_MicroTransactions_Mortar created");
	}

	public void init() {
		Log.i("gamestudio.Mortar", "init getting in");

		// A second init on the same instance throws instead of registering the delegate and
		// syncing again.
		if( m_bInited )
		{
			throw new UnsupportedOperationException("MicroTransactions is already inited. Cannot double-init.");
		}
		
		// The payment API is obtained with the context from Advertising cast to Activity, so that
		// context must be an Activity here or the cast throws ClassCastException.
		PaymentAPI api = PaymentAPI.getInstance((Activity)Advertising.getContext());
		api.setDelegate(m_paymentDelegate);

		Log.i("gamestudio.Mortar", "syncProducts getting in");
		// m_bInited is set only after the sync call returns, so an exception from setDelegate or
		// syncProducts leaves the instance uninitialized.
		api.syncProducts();
		m_bInited = true;

		Log.i("gamestudio.Mortar", "syncProducts done");
	}

	public void deInit()
	{
        // Only an inited instance may be torn down; teardown detaches this object's delegate from
        // the payment API.
        if( m_bInited == false )
		{
			throw new UnsupportedOperationException("MicroTransactions is not inited. Cannot double-deInit.");
		}

		PaymentAPI api = PaymentAPI.getInstance();
        api.setDelegate(null);
	}

	private void initDGC() throws Throwable {
		String clientID = "YOUR_CLIENT_ID";
		String clientSecret = "YOUR_CLIENT_SECRET";

		Log.i("gamestudio.mortar", "Initializing SkyNet DGC for IAP (" + clientID + ")");
		DGCSettings settings = new DGCSettings(clientID, clientSecret);
		SkyNet_Mortar.SkyNetInitializer initializer = new SkyNet_Mortar.SkyNetInitializer(settings);

		// The initializer runs on the application handler's thread while this thread blocks in
		// waitFor. Any exception it caught is logged and rethrown wrapped, and the activity
		// notifier is added only on success.
		MortarApplication.handler.post(initializer);
		initializer.waitFor();

		if (initializer.exception != null)
		{
			Exception ex = initializer.exception;
			Log.e("gamestudio.Mortar", ex.getMessage());
			ex.printStackTrace();
			throw(new Exception("Failed initialize SkyNet", ex));
		}
		MortarGameActivity.s_activityNotifiers.add(new SkyNetActivityNotifier());
	}

	public boolean isInited()
	{
		return m_bInited;
	}

	/**
	 * Ordinals cross to native code as plain ints (ALREADY_ENTITLED 0, FAILED 1, INVALID_SKU 2,
	 * SUCCESSFUL 3), so reordering or inserting constants changes what native code receives.
	 */
	public enum PurchaseRequestStatus
	{
		ALREADY_ENTITLED,
		FAILED,
		INVALID_SKU,
		SUCCESSFUL,
	}

	private native void PurchaseResultNative( String sku, boolean isPurchased, int status );
	public final void PurchaseResult ( String sku, boolean isPurchased, int status )
    {
		// Serialized on the object NativeGameLib hands out, the same lock that the leaderboard
		// class's CreateView takes.
		synchronized(NativeGameLib.GetSyncObj())
        {
			Log.i("gamestudio.Mortar", "Calling PurchaseResultNative");
			PurchaseResultNative( sku, isPurchased, status );
        }        
    }
	
	public void onProductPurchased(PayableProduct product,boolean actually)
	{
		Log.i("gamestudio.Mortar", "SkyNet_MicroTransactions_Mortar.onProductPurchased(" + product + ")");

       	String identifier 	= product.identifier;
		int status 			= PurchaseRequestStatus.SUCCESSFUL.ordinal();

		// Only purchases the delegate reports directly show a toast; owned items found during a
		// sync pass false and stay silent.
		if(actually == true)
			DGCInternal.getInstance().makeToast("Purchase success, " + identifier + ".");

		PurchaseResult(identifier, true, status);
	}

	public void onProductPurchaseFailed(final PayableProduct product, PaymentError error)
	{
		Log.i("gamestudio.Mortar", "SkyNet_MicroTransactions_Mortar.onProductPurchaseFailed(" + product + ", " + error + ")");

        final int status;
		// A null product is allowed and reaches native code as a null sku.
		String  identifier = product!=null ? product.identifier : null;
        String  description = "Unknown";

        // Codes 1 and 2 get their own statuses, and every other code, listed or not, maps to
        // FAILED. For example, code 2 sends status 0 (ALREADY_ENTITLED) with isPurchased false,
        // and code 9 keeps the description "Unknown" and sends 1.
        switch(error.getErrorCode())
        {
            case 1:
                description     = "CODE_TYPE_INVALID";
                status          = PurchaseRequestStatus.INVALID_SKU.ordinal();
                break;

            case 2:
                description     = "CODE_ALREADY_OWNED";
                status          = PurchaseRequestStatus.ALREADY_ENTITLED.ordinal();
                break;

            case 3:
                description     = "CODE_EXCEEDS_MAX_COUNT";
                status          = PurchaseRequestStatus.FAILED.ordinal();
                break;

            case 4:
                description     = "CODE_PRODUCT_NOT_EXPIRED";
                status          = PurchaseRequestStatus.FAILED.ordinal();
                break;

            case 5:
                description     = "CODE_CREATE_ORDER_FAIL";
                status          = PurchaseRequestStatus.FAILED.ordinal();
                break;

            case 6:
                description     = "CODE_DECUTE_COIN_FAIL";
                status          = PurchaseRequestStatus.FAILED.ordinal();
                break;

            case 7:
                description     = "CODE_NOT_CONSUMABLE";
                status          = PurchaseRequestStatus.FAILED.ordinal();
                break;

            case 10:
                description     = "CODE_SYNC_ERROR";
                status          = PurchaseRequestStatus.FAILED.ordinal();
                break;

            case 11:
                description     = "CODE_NOT_ENOUGH_MONEY";
                status          = PurchaseRequestStatus.FAILED.ordinal();
                break;

            case 12:
                description     = "CODE_NOT_ENOUGH_PRODUCT";
                status          = PurchaseRequestStatus.FAILED.ordinal();
                break;

            case 14:
                description     = "CODE_WRONG_PASSWORD";
                status          = PurchaseRequestStatus.FAILED.ordinal();
                break;

            default:
                status          = PurchaseRequestStatus.FAILED.ordinal();
                break;
        }
        Log.e("gamestudio.Mortar", "Sorry, Product purchase failed, " +  error.getErrorCode() + " (" + description + ").");
        DGCInternal.getInstance().makeToast("Purchase failed, " + error.getErrorCode() + " (" + description + ").");

		PurchaseResult(identifier, false, status);
	}

	static void initiatePurchaseRequest(final String skuId) 
    {
		Log.i("gamestudio.Mortar", "initiatePurchaseRequest with a sku of " + skuId);
		// Requires initialize to have completed; the request goes through the payment API
		// singleton with the static main activity.
		if( s_initialized == false )
		{
			throw new UnsupportedOperationException("SkyNet_MicroTransactions_Mortar is not initialized.");
		}

		PaymentAPI api = PaymentAPI.getInstance();
		api.purchaseProduct(MortarGameActivity.sActivity, skuId);
    }

	static void initialize() 
    {
		// Repeat calls only log, so init runs once while s_initialized holds. If init throws,
		// s_initialized stays false and a later call builds a fresh instance.
		if( s_initialized == false )
		{
			Log.i("gamestudio.SkyNetIAP", "Initializing SkyNetIAP.");
			  
			// create an instance of out in app billing instance
			s_instance = new SkyNet_MicroTransactions_Mortar();
			s_instance.init();
			
			s_initialized = true;
		}
		else
		{
			Log.i("gamestudio.SkyNetIAP", "SkyNet IAP has already been initialized");
		}
    }

  protected final class SkyNet_MicroTransactions_Mortar_PaymentDelegate extends PaymentDelegate
  {
      public void onProductsSynced(List<PayableProduct> products)
      {
		  final StringBuffer buffer = new StringBuffer();
		  // Builds one multi-line log entry: the delegate class name, the product count, then each
		  // identifier with " is owned" appended for owned products.
		  buffer.append(String.format(SkyNet_MicroTransactions_Mortar_PaymentDelegate.this.getClass().getSimpleName() + " onProductsSynced" + "\n"));

		  buffer.append("products[" + products.size() + "]\n");
		  buffer.append(String.format("\t{" + "\n"));

		  for (int i = 0; i < products.size(); i++) {
			  buffer.append("\t\t" + products.get(i).identifier);
			  if (products.get(i).isOwned) {
				  buffer.append(" is owned");
			  }
			  buffer.append("\n");

			  // an owned counterfeit machine is reported to the game as purchased, without a toast
			  if ( products.get(i).identifier.endsWith("counterfeitmachine") && products.get(i).isOwned )
			  {
				  SkyNet_MicroTransactions_Mortar.this.onProductPurchased(products.get(i),false);
			  }
		  }
		  buffer.append(String.format("\t}" + "\n"));

		  Log.i("gamestudio.Mortar", buffer.toString());
      }

      /**
       * Sync failures and consume results are only logged; none of them reach native code.
       */
      public void onProductsSyncFailed(PaymentError error)
      {
            Log.i("gamestudio.Mortar", String.format(SkyNet_MicroTransactions_Mortar_PaymentDelegate.this.getClass().getSimpleName() + " onProductsSyncFailed (%s)", error));
      }

      public void onProductConsumed(PayableProduct product)
      {
            Log.i("gamestudio.Mortar", String.format(SkyNet_MicroTransactions_Mortar_PaymentDelegate.this.getClass().getSimpleName() + " onProductConsumed"));
      }

      public void onProductConsumeFailed(PayableProduct product, PaymentError error)
      {
            Log.i("gamestudio.Mortar", String.format(SkyNet_MicroTransactions_Mortar_PaymentDelegate.this.getClass().getSimpleName() + " onProductConsumeFailed"));
      }

      /**
       * Direct purchase callbacks pass true so the outer handler shows its success toast.
       */
      public void onProductPurchased(PayableProduct product)
      {
			SkyNet_MicroTransactions_Mortar.this.onProductPurchased(product,true);
      }

      public void onProductPurchaseFailed(PayableProduct product, PaymentError error)
      {
			SkyNet_MicroTransactions_Mortar.this.onProductPurchaseFailed(product,error);
      }
  }
}
