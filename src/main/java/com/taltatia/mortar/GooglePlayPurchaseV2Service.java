/*
 * Bridges the game's native code to the Google Play Billing client for one-time in-app products.
 * Public entry points post work to the activity's UI thread, and the Internal methods run from
 * there, mostly through ExecuteServiceRequest, which connects first if the shared static client is
 * not marked connected. Results come back asynchronously in billing callbacks and are handed to
 * native methods, most of them inside a lock on NativeGameLib's sync object. Initialise must run
 * first, because every path uses m_client, and product info must be requested before a purchase,
 * because RequestPurchase reads the product details cached by that request.
 */
package com.taltatia.mortar;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePlayPurchaseV2Service
{
	private static final String TAG = "GPPurchaseV2Service";
	/**
	 * Built in InitialiseInternal; every other method dereferences it without a null check.
	 */
	private static BillingClient m_client;
	/**
	 * Set true only when a connection setup returns OK and false when the service reports a
	 * disconnect; ExecuteServiceRequest reads it to decide whether to reconnect first.
	 */
	private static boolean m_isConnected;

	/**
	 * Caches product details by product id from each products-info response, and
	 * RequestPurchaseInternal reads it to build the billing flow; entries are added or overwritten
	 * but not removed.
	 */
	private static final Map<String, ProductDetails> s_productsInfo = new HashMap<String, ProductDetails>();

	/**
	 * Registered on the client in InitialiseInternal, so completed purchase flows arrive in
	 * OnPurchasesUpdated.
	 */
	private static final GooglePurchasesUpdatedListener m_updateListener = new GooglePurchasesUpdatedListener();

	/**
	 * Returns as soon as the work is posted; the outcome is only logged, and nothing is reported
	 * back to native code.
	 */
	public static void AcknowledgePurchase(final String purchaseToken)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AcknowledgePurchaseInternal(purchaseToken);
			}
		});
	}

	/**
	 * Looks the token up among the user's current in-app purchases and acknowledges it only if the
	 * purchase is in PURCHASED state and not yet acknowledged; otherwise it does nothing beyond
	 * the lookup.
	 */
	private static void AcknowledgePurchaseInternal(final String purchaseToken)
	{
		Log.d(TAG, "Attempting to acknowledge product with purchase token " + purchaseToken);

		// Only logs the response code, so a failed acknowledgement is visible in the log and not
		// in the game.
		final AcknowledgePurchaseResponseListener listener = (billingResult) ->
		{
			int responseCode = billingResult.getResponseCode();
			boolean success = (responseCode == BillingResponseCode.OK);
			Log.d(TAG, "acknowledge product process response: " + responseCode + " (success: " + (success ? "yes" : "no") + ")");
		};

		ExecuteServiceRequest(
			// Onsuccess
			() -> QueryPurchaseByToken(purchaseToken, (purchase) ->
			{
				if (purchase == null)
				{
					Log.e(TAG, "Failed to start product acknowledging process: failed to find transaction by token id");
					return;
				}

				// Acknowledge if purchase is complete and not yet acknowledged
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
				{
					AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();

					// The listener may run after this method has returned, since the lookup and
					// the acknowledgement are both asynchronous.
					m_client.acknowledgePurchase(acknowledgePurchaseParams, listener);
				}
			}),
			// OnFailure
			() ->
			{
				Log.e(TAG, "Failed to start product acknowledging process: " + purchaseToken);
			});
	}

	/**
	 * Like AcknowledgePurchase, it posts the work and reports nothing back to native code.
	 */
	public static void ConsumePurchase(final String purchaseToken)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ConsumePurchaseInternal(purchaseToken);
			}
		});
	}

	/**
	 * Unlike acknowledging, it sends the token straight to consumeAsync with no lookup of the
	 * purchase's state.
	 */
	private static void ConsumePurchaseInternal(final String purchaseToken)
	{
		Log.d(TAG, "Attempting to consume product with purchase token " + purchaseToken);

		final ConsumeResponseListener listener = (billingResult, string) ->
		{
			int responseCode = billingResult.getResponseCode();
			boolean success = (responseCode == BillingResponseCode.OK);
			Log.d(TAG, "Consume product process response: " + responseCode + " (success: " + (success ? "yes" : "no") + ")");
		};

		ExecuteServiceRequest(
			// OnSuccess
			() ->
			{
				Log.d(TAG, "Consuming product with purchase token " + purchaseToken);
				ConsumeParams params = ConsumeParams.newBuilder()
					.setPurchaseToken(purchaseToken)
					.build();
				m_client.consumeAsync(params, listener);
			},
			// OnFailure
			() ->
			{
				Log.e(TAG, "Failed to start product consumption process: " + purchaseToken);
			});
	}

	/**
	 * When the flag says connected, onSuccess runs at once on the caller's thread; otherwise it
	 * runs from the connection callback once setup finishes, and onFailure runs instead if setup
	 * does not return OK.
	 */
	private static void ExecuteServiceRequest(Runnable onSuccess, Runnable onFailure)
	{
		if (m_isConnected)
		{
			Log.d(TAG, "Client ready. Executing service request...");
			onSuccess.run();
			return;
		}
		else
		{
			Log.d(TAG, "Client is not ready. Starting service connection...");
			StartServiceConnection(onSuccess, onFailure);
		}
	}

	/**
	 * The true result only means the setup was posted; the client is built later on the UI thread.
	 */
	public static boolean Initialise()
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				InitialiseInternal();
			}
		});

		return true;
	}

	/**
	 * Builds a new billing client and starts connecting; calling it again replaces m_client with a
	 * new instance.
	 */
	@SuppressWarnings("deprecation")
	public static void InitialiseInternal()
	{

		Log.d(TAG, "Init:: Creating Billing client...");
		// One-time products may be pending, which is why purchase results carry an isDeferred
		// flag.
		PendingPurchasesParams params = PendingPurchasesParams.newBuilder()
			.enableOneTimeProducts()
			.build();

		m_client = BillingClient.newBuilder(MortarGameActivity.sActivity)
			.setListener(m_updateListener)
			.enablePendingPurchases(params)
			.enableAutoServiceReconnection()
			.build();

		// Both callbacks only log, so the connection outcome shows up only in m_isConnected.
		StartServiceConnection(
			// OnSuccess
			() ->
			{
				Log.d(TAG, "Init:: Billing client setup successful.");
			},
			// OnFailure
			() ->
			{
				Log.d(TAG, "Init:: Billing client setup failed.");
			});
	}

	/**
	 * Called at the end of RequestPendingPurchasesInternal, on both the failure path and the
	 * success path.
	 */
	private static native void OnPendingPurchasesEnded();

	/**
	 * Turns a details response into parallel arrays for OnProductsInfo. A non-OK code reports only
	 * an error message; an OK code with no products reports all nulls and no error.
	 */
	private static void OnProductDetailsResponse(int responseCode, List<ProductDetails> productDetails, long identifier)
	{
		Log.d(TAG, "Received products info with response code " + responseCode);

		if (responseCode != BillingClient.BillingResponseCode.OK)
		{
			synchronized (NativeGameLib.GetSyncObj())
			{
				OnProductsInfo(null, null, null, null, null, "Failed to get product details. Err " + responseCode, identifier);
			}
			return;
		}

		if (productDetails == null || productDetails.size() == 0)
		{
			synchronized (NativeGameLib.GetSyncObj())
			{
				OnProductsInfo(null, null, null, null, null, null, identifier);
			}
			return;
		}

		// The arrays are sized for every product, and entries are filled from the front; products
		// without one-time offer details are skipped, leaving the trailing slots null, or 0 in
		// prices.
		final String[] productIds = new String[productDetails.size()];
		final String[] titles = new String[productDetails.size()];
		final float[] prices = new float[productDetails.size()];
		final String[] formattedPrices = new String[productDetails.size()];
		final String[] currencyCodes = new String[productDetails.size()];

		int index = 0;
		for (ProductDetails info : productDetails)
		{
			ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = info.getOneTimePurchaseOfferDetails();
			if (oneTimePurchaseOfferDetails == null)
			{
				continue;
			}
			productIds[index] = info.getProductId();
			titles[index] = info.getTitle();
			// Converts micros to units; for example, 1990000 micros gives 1.99.
			prices[index] = (float)oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000f;
			formattedPrices[index] = oneTimePurchaseOfferDetails.getFormattedPrice();
			currencyCodes[index] = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
			index++;
		}

		// Success - return products information
		synchronized (NativeGameLib.GetSyncObj())
		{
			OnProductsInfo(productIds, titles, prices, formattedPrices, currencyCodes, null, identifier);
		}
	}

	private static native void OnProductsInfo(String[] productIds, String[] titles, float[] prices, String[] formattedPrices, String[] currencyCodes, String errorMsg, long identifier);

	private static native void OnPurchaseResult(String productID, String purchaseToken, boolean isCancelled, boolean isDeferred, String errorMsg);

	private static native void OnPurchaseRestored(String productID);

	private static native void OnPurchaseRestoreCompleted(String errorMsg);

	/**
	 * For OK, each product of each purchase is reported separately with that purchase's token, and
	 * PENDING purchases are flagged as deferred. For ITEM_ALREADY_OWNED, the owned products are
	 * looked up to recover their tokens; USER_CANCELED and other codes report an error with no
	 * product.
	 */
	public static void OnPurchasesUpdated(int responseCode, List<Purchase> purchases)
	{
		if (responseCode == BillingClient.BillingResponseCode.OK)
		{
			for (Purchase purchase : purchases)
			{
				final String purchaseToken = purchase.getPurchaseToken();
				// A pending purchase is reported as not cancelled and not failed, with isDeferred
				// set.
				boolean isDeferred = purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
				for (String productId : purchase.getProducts())
				{
					SynchronizedOnPurchaseResult(productId, purchaseToken, false, isDeferred, null);
					Log.d(TAG, "Purchase success: " + productId);
				}
			}
			return;
		}

		// Handle error code
		Log.e(TAG, "Purchase failed! err: " + responseCode);

		// The user is already trying to buy item they already own - get the transaction token and send notification to game
		if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
		{
			// Only products from purchases in PURCHASED state are collected here; pending ones are
			// left out.
			ArrayList<String> productNames = new ArrayList<String>();
			if (purchases != null)
			{
				for (Purchase purchase : purchases)
				{
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
					{
						List<String> productsList = purchase.getProducts();
						productNames.addAll(productsList);
					}
				}
			}

			// With nothing to look up, one result is sent with an empty product id and an error
			// message.
			if (productNames.isEmpty())
			{
				SynchronizedOnPurchaseResult("", null, false, false, "Item already owned!");
				return;
			}

			ProcessAlreadyOwnedItems(productNames);
			return;
		}

		// User cancelled
		if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
		{
			SynchronizedOnPurchaseResult(null, null, true, false, "User cancelled!");
			Log.d(TAG, "Purchase cancelled!");
			return;
		}

		// Any other code lands here, and the numeric code is included in the message for the game.
		SynchronizedOnPurchaseResult(null, null, false, false, "Purchase failed! err: " + responseCode);
	}

	/**
	 * Requeries the user's in-app purchases and sends one result per product name: the matching
	 * purchase's token on success, or an error when the query fails or no purchase lists that
	 * product.
	 */
	private static void ProcessAlreadyOwnedItems(List<String> productNames)
	{
		QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

		m_client.queryPurchasesAsync(params, (billingResult, purchases) ->
		{
			int responseCode = billingResult.getResponseCode();
			if (responseCode != BillingResponseCode.OK)
			{
				for (String productId : productNames)
				{
					SynchronizedOnPurchaseResult(productId, null, false, false, "Item already owned but failed to get transaction token!");
				}
				return;
			}

			// Find purchase that refers to the product name
			for (String productId : productNames)
			{
				Purchase purchase = null;
				// The first purchase that lists the product wins; later ones holding the same
				// product are ignored.
				for (Purchase p : purchases)
				{
					if (p.getProducts().contains(productId))
					{
						purchase = p;
						break;
					}
				}

				// An unmatched product gets its error and the others are still reported.
				if (purchase == null)
				{
					SynchronizedOnPurchaseResult(productId, null, false, false, "Item already owned but failed to find transaction token!");
					continue;
				}

				boolean isDeferred = purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
				SynchronizedOnPurchaseResult(productId, purchase.getPurchaseToken(), false, isDeferred, null);
			}
		});
	}

	/**
	 * Passes null to the listener both when the query fails and when no purchase has this exact
	 * token, so callers cannot tell the two apart.
	 */
	private static void QueryPurchaseByToken(final String purchaseToken, QueryPurchaseByTokenListener listener)
	{
		QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

		m_client.queryPurchasesAsync(params, (billingResult, purchases) ->
		{
			int responseCode = billingResult.getResponseCode();
			if (responseCode != BillingResponseCode.OK)
			{
				listener.OnQueryResult(null);
				return;
			}

			Purchase purchase = null;
			for (Purchase p : purchases)
			{
				if (p.getPurchaseToken().equals(purchaseToken))
				{
					purchase = p;
					break;
				}
			}

			listener.OnQueryResult(purchase);
		});
	}

	public static void RequestPendingPurchases()
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				RequestPendingPurchasesInternal();
			}
		});
	}

	/**
	 * Reports each product of every unacknowledged purchase in PURCHASED state so the game can
	 * finish it, then signals the end. This path calls m_client directly without checking
	 * m_isConnected.
	 */
	@SuppressWarnings("deprecation")
	private static void RequestPendingPurchasesInternal()
	{
		QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

		m_client.queryPurchasesAsync(params, (billingResult, purchases) ->
		{
			int responseCode = billingResult.getResponseCode();
			if (responseCode != BillingResponseCode.OK)
			{
				OnPendingPurchasesEnded();
				return;
			}

			for (Purchase purchase : purchases)
			{
				// Skip purchases that are already acknowledged
				if (purchase.isAcknowledged())
				{
					continue;
				}

				// Add all products in purchase to pending purchases request
				for (String productId : purchase.getProducts())
				{
					// Unacknowledged purchases still pending are skipped here.
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
					{
						SynchronizedOnPurchaseResult(productId, purchase.getPurchaseToken(), false, false, null);
					}
				}
			}

			// Reached after the loop, so the end signal follows all the results sent above.
			OnPendingPurchasesEnded();
		});
	}

	/**
	 * Only the Bundle's keys are used as product ids; the values are ignored.
	 */
	public static void RequestProductsInfo(final Bundle productList, final long identifier)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				RequestProductsInfoInternal(productList, identifier);
			}
		});
	}

	private static void RequestProductsInfoInternal(final Bundle productList, final long identifier)
	{
		Log.d(TAG, "Attempting to request products info...");

		ExecuteServiceRequest(
			// OnSuccess
			() ->
			{
				Log.d(TAG, "Requesting products info...");
				// Get the list of items ids
				List<String> skuList = new ArrayList<>(productList.keySet());
				// Every id is queried as an in-app product, so subscription ids would come back as
				// unfetched.
				List<QueryProductDetailsParams.Product> params = new ArrayList<>();
				for (String sku : skuList)
				{
					params.add(
						QueryProductDetailsParams.Product.newBuilder()
							.setProductId(sku)
							.setProductType(BillingClient.ProductType.INAPP)
							.build());
				}

				QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
					.setProductList(params)
					.build();


				// The cache is updated before native code is told, so a purchase requested in
				// response to OnProductsInfo can find its details.
				m_client.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) ->
				{
					int responseCode = billingResult.getResponseCode();
					List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
					List<UnfetchedProduct> unfetchedProductList = productDetailsResult.getUnfetchedProductList();

					if (unfetchedProductList != null)
					{
						for (UnfetchedProduct unfetchedProduct: unfetchedProductList)
						{
							Log.w(TAG, "Unfetched product " + unfetchedProduct.getProductId() + " status " + unfetchedProduct.getStatusCode());
						}
					}

					if (productDetailsList != null)
					{
						for (ProductDetails productDetails: productDetailsList)
						{
							// A product returned by a later request overwrites its earlier entry.
							s_productsInfo.put(productDetails.getProductId(), productDetails);
						}
					}

					// Unfetched products are only logged; the native side receives only the
					// details list and the response code.
					OnProductDetailsResponse(responseCode, productDetailsList, identifier);
				});
			},
			// OnFailure
			() ->
			{
				// Error - couldn't establish connection to Google Play
				Log.e(TAG, "Requesting products info failed!");
				synchronized (NativeGameLib.GetSyncObj())
				{
					OnProductsInfo(null, null, null, null, null, "Failed to start products info process!", identifier);
				}
			}
		);
	}

	/**
	 * Like the other entry points, it posts to the UI thread; the result reaches native code later
	 * through OnPurchaseResult.
	 */
	private static void RequestPurchase(final String productId)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				RequestPurchaseInternal(productId);
			}
		});
	}

	private static void RequestPurchaseInternal(final String productId)
	{
		Log.d(TAG, "Attempting to request purchase for " + productId);

		ExecuteServiceRequest(
			// OnSuccess
			() ->
			{
				Log.d(TAG, "Launching in-app purchase flow. for " + productId);
				// Now that we are in OnSuccess, we know the connection is working, so, we can proceed with the
				// request.
				ProductDetails details = s_productsInfo.get(productId);
				// A missing entry means RequestProductsInfo has not returned details for this id
				// yet.
				if (details == null)
				{
					Log.e(TAG, "Request purchase failed. Failed to launch IAP flow! Err: product info is null");
					SynchronizedOnPurchaseResult(productId, null, false, false, "Failed to launch IAP flow! Err: product info is null");
					return;
				}

				List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
				productDetailsParamsList.add(
					BillingFlowParams.ProductDetailsParams.newBuilder()
						.setProductDetails(details)
						.build()
				);

				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetailsParamsList)
					.build();

				BillingResult result = m_client.launchBillingFlow(MortarGameActivity.sActivity, billingFlowParams);
				int err = result.getResponseCode();
				Log.d(TAG, "Launch in-app purchase flow result: " + err);
				if (err != BillingResponseCode.OK)
				{
					// There was an IAP error. If it's caused by ITEM_ALREADY_OWNED code, get the transaction token and notify the game.
					// Otherwise, report the failure to the game.
					if (err == BillingResponseCode.ITEM_ALREADY_OWNED)
					{
						Log.d(TAG, "Item already owned:" + productId);
						// The owned item is reported with its existing token, as if it were
						// bought, so the game can still grant or consume it.
						ProcessAlreadyOwnedItems(Collections.singletonList(productId));
					}
					else
					{
						Log.e(TAG, "Request purchase failed. Failed to launch IAP flow! Err: " + err);
						SynchronizedOnPurchaseResult(productId, null, false, false, "Failed to launch IAP flow! Err: " + err);
					}
				}
			},
			// OnFailure
			() ->
			{
				// Error - couldn't establish connection to Google Play
				Log.e(TAG, "Request purchase failed! Service is not available.");
				SynchronizedOnPurchaseResult(productId, null, false, false, "Failed to start IAP flow!");
			}
		);
	}

	public static void RestorePurchases()
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				RestorePurchasesInternal();
			}
		});
	}

	/**
	 * Reports every product of each purchase in PURCHASED state, then reports completion. On a
	 * failed query, only the completion callback runs, carrying the error text.
	 */
	private static void RestorePurchasesInternal()
	{
		QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

		m_client.queryPurchasesAsync(params, (billingResult, purchases) ->
		{
			int responseCode = billingResult.getResponseCode();
			if (responseCode != BillingResponseCode.OK)
			{
				synchronized (NativeGameLib.GetSyncObj())
				{
					OnPurchaseRestoreCompleted("Failed to restore purchases: " + billingResult.getResponseCode());
				}
				return;
			}

			for (Purchase purchase : purchases)
			{
				// Pending and other non-PURCHASED purchases are not restored.
				if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
				{
					continue;
				}

				List<String> productNames = purchase.getProducts();
				for (String productId : productNames)
				{
					synchronized (NativeGameLib.GetSyncObj())
					{
						OnPurchaseRestored(productId);
					}
				}
			}

			// Request completed
			synchronized (NativeGameLib.GetSyncObj())
			{
				// An empty message signals success here, where the failure path passes text.
				OnPurchaseRestoreCompleted("");
			}
		});
	}

	// Starts a connection to Google Play.
	private static void StartServiceConnection(final Runnable executeOnSuccess, final Runnable executeOnFailure)
	{
		// Runs the matching callback once setup finishes; the disconnect handler only clears the
		// flag, so the next ExecuteServiceRequest starts a new connection.
		m_client.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
				int responseCode = billingResult.getResponseCode();
				Log.d(TAG, "Client connection attempt finished. Response code: " + responseCode);

				if (responseCode == BillingResponseCode.OK)
				{
					m_isConnected = true;
					if (executeOnSuccess != null)
					{
						executeOnSuccess.run();
					}
				}
				else
				{
					if (executeOnFailure != null)
					{
						executeOnFailure.run();
					}
				}
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				Log.w(TAG, "Billing service disconnected!");
				// No callback is run here, so requests already waiting on this connection get
				// neither success nor failure.
				m_isConnected = false;
			}

		});
	}

	/**
	 * Holds the native sync lock around the callback so it does not overlap other native calls
	 * that use the same lock.
	 */
	private static void SynchronizedOnPurchaseResult(String productID, String purchaseToken, boolean isCancelled, boolean isDeferred, String errorMsg)
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			OnPurchaseResult(productID, purchaseToken, isCancelled, isDeferred, errorMsg);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//	Helper Classes
	////////////////////////////////////////////////////////////////////////////////////////////////


	// Forwards purchase updates from the billing client to OnPurchasesUpdated
	private static class GooglePurchasesUpdatedListener implements PurchasesUpdatedListener
	{
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
		{
			GooglePlayPurchaseV2Service.OnPurchasesUpdated(billingResult.getResponseCode(), purchases);
		}
	}

	/**
	 * Receives the purchase matching a token, or null when the query fails or no purchase matches.
	 */
	private interface QueryPurchaseByTokenListener
	{
		void OnQueryResult(Purchase purchase);
	}

}
