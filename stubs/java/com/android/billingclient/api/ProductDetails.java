// Stand-in for Google Play Billing (a billing service, not served): products come from the catalog shipped with it, and every purchase ends unpaid unless a test's own call has approved one.
package com.android.billingclient.api;

public final class ProductDetails
{
    public static final class OneTimePurchaseOfferDetails
    {
        private final long mPriceMicros;
        private final String mFormattedPrice;
        private final String mCurrency;

        OneTimePurchaseOfferDetails(long priceMicros, String formattedPrice, String currency)
        {
            mPriceMicros = priceMicros;
            mFormattedPrice = formattedPrice;
            mCurrency = currency;
        }

        public long getPriceAmountMicros() { return mPriceMicros; }

        public String getFormattedPrice() { return mFormattedPrice; }

        public String getPriceCurrencyCode() { return mCurrency; }
    }

    private final String mProductId;
    private final String mTitle;
    private final OneTimePurchaseOfferDetails mOffer;

    ProductDetails(String productId, String title, OneTimePurchaseOfferDetails offer)
    {
        mProductId = productId;
        mTitle = title;
        mOffer = offer;
    }

    public String getProductId() { return mProductId; }

    public String getTitle() { return mTitle; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return mOffer; }
}
