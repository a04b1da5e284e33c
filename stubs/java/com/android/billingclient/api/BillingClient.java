// Stand-in for Google Play Billing (a billing service, not served): products come from the catalog shipped with it, and every purchase ends unpaid unless a test's own call has approved one.
// The store answers only while the Play Store app is on the device; purchases live in memory for the process.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class BillingClient
{
    public static final class BillingResponseCode
    {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType
    {
        public static final String INAPP = "inapp";
    }

    private static final String TAG = "BillingClient";
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final List<Purchase> s_owned = new ArrayList<Purchase>();
    private static Integer s_approvedPurchaseState = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private BillingClientStateListener mStateListener = null;

    private BillingClient(Context context, PurchasesUpdatedListener listener)
    {
        mContext = context;
        mListener = listener;
    }

    /**
     * A test's own call: the next purchase flow ends paid (or pending) instead of cancelled.
     */
    public static synchronized void approveNextPurchase(int purchaseState)
    {
        s_approvedPurchaseState = purchaseState;
    }

    /** The approval a test gave, used up by the purchase it was given for; null when there is none. */
    public static synchronized Integer takePurchaseApproval()
    {
        Integer state = s_approvedPurchaseState;
        s_approvedPurchaseState = null;
        return state;
    }

    public static boolean isStoreInstalled(Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder(context);
    }

    public static final class Builder
    {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context)
        {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params)
        {
            return this;
        }

        /**
         * Does nothing here; the library would reconnect by itself after a lost connection.
         */
        public Builder enableAutoServiceReconnection()
        {
            return this;
        }

        public BillingClient build()
        {
            // Builds without a listener or pending-purchase setting, where the library throws.
            return new BillingClient(mContext, mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener)
    {
        mStateListener = listener;
        final boolean store = isStoreInstalled(mContext);
        mHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(store ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE)));
    }

    /** Answers the request, or tells of the lost connection when the store app is gone. */
    private void answer(Runnable request, Runnable disconnected)
    {
        mHandler.post(() -> {
            if (isStoreInstalled(mContext))
            {
                request.run();
                return;
            }
            if (mStateListener != null)
                mStateListener.onBillingServiceDisconnected();
            disconnected.run();
        });
    }

    private static Purchase owned(String token)
    {
        for (Purchase purchase : s_owned)
            if (purchase.getPurchaseToken().equals(token))
                return purchase;
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
    {
        answer(() -> {
            synchronized (s_owned)
            {
                Purchase purchase = owned(params.mPurchaseToken);
                if (purchase != null)
                    purchase.mAcknowledged = true;
                Log.i(TAG, "acknowledge " + params.mPurchaseToken + (purchase != null ? "" : ": not owned"));
                listener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
            }
        }, () -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        answer(() -> {
            synchronized (s_owned)
            {
                Purchase purchase = owned(params.mPurchaseToken);
                s_owned.remove(purchase);
                Log.i(TAG, "consume " + params.mPurchaseToken + (purchase != null ? "" : ": not owned"));
                listener.onConsumeResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.mPurchaseToken);
            }
        }, () -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), params.mPurchaseToken));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
    {
        answer(() -> {
            synchronized (s_owned)
            {
                // The product type in params is ignored and every owned purchase is listed, while
                // the library lists only the type asked for.
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>(s_owned));
            }
        }, () -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<Purchase>()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
    {
        answer(() -> {
            List<ProductDetails> found = new ArrayList<ProductDetails>();
            List<UnfetchedProduct> missing = new ArrayList<UnfetchedProduct>();
            List<ProductDetails> catalog = catalog();
            for (QueryProductDetailsParams.Product product : params.mProducts)
            {
                ProductDetails details = null;
                for (ProductDetails item : catalog)
                    if (item.getProductId().equals(product.mProductId))
                        details = item;
                if (details != null)
                    found.add(details);
                else
                    missing.add(new UnfetchedProduct(product.mProductId));
            }
            listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(found, missing));
        }, () -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED),
                new QueryProductDetailsResult(new ArrayList<ProductDetails>(), new ArrayList<UnfetchedProduct>())));
    }

    /**
     * The purchase screen: the player pays only when a test approved it, else cancels.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (!isStoreInstalled(mContext))
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        String productId = params.mProducts.get(0).mDetails.getProductId();
        synchronized (s_owned)
        {
            for (Purchase purchase : s_owned)
                if (purchase.getProducts().contains(productId))
                    return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        Integer approved = takePurchaseApproval();
        mHandler.post(() -> {
            if (approved == null)
            {
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase = new Purchase(productId, UUID.randomUUID().toString(), approved);
            synchronized (s_owned)
            {
                s_owned.add(purchase);
            }
            List<Purchase> bought = new ArrayList<Purchase>();
            bought.add(purchase);
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    private static List<ProductDetails> catalog()
    {
        List<ProductDetails> products = new ArrayList<ProductDetails>();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json"))
        {
            JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++)
            {
                JSONObject item = items.getJSONObject(i);
                long micros = item.getLong("priceMicros");
                String currency = item.getString("currency");
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                format.setCurrency(Currency.getInstance(currency));
                products.add(new ProductDetails(item.getString("productId"), item.getString("title"),
                        new ProductDetails.OneTimePurchaseOfferDetails(micros, format.format(micros / 1000000.0), currency)));
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "catalog unreadable", e);
        }
        return products;
    }
}
