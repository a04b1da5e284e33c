// Stand-in for Google Play Billing (a billing service, not served): products come from the catalog shipped with it, and every purchase ends unpaid unless a test's own call has approved one.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult
{
    private final List<ProductDetails> mDetails;
    private final List<UnfetchedProduct> mUnfetched;

    QueryProductDetailsResult(List<ProductDetails> details, List<UnfetchedProduct> unfetched)
    {
        mDetails = details;
        mUnfetched = unfetched;
    }

    public List<ProductDetails> getProductDetailsList() { return mDetails; }

    public List<UnfetchedProduct> getUnfetchedProductList() { return mUnfetched; }
}
