// Stand-in for Google Play Billing (a billing service, not served): products come from the catalog shipped with it, and every purchase ends unpaid unless a test's own call has approved one.
package com.android.billingclient.api;

public final class UnfetchedProduct
{
    public static final int STATUS_PRODUCT_NOT_FOUND = 3;

    private final String mProductId;

    UnfetchedProduct(String productId)
    {
        mProductId = productId;
    }

    public String getProductId() { return mProductId; }

    /**
     * Fixed here; Play Billing reports each product's own status.
     */
    public int getStatusCode() { return STATUS_PRODUCT_NOT_FOUND; }
}
