// Stand-in for Google Play Billing (a billing service, not served): products come from the catalog shipped with it, and every purchase ends unpaid unless a test's own call has approved one.
package com.android.billingclient.api;

public final class PendingPurchasesParams
{
    private PendingPurchasesParams()
    {
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        public Builder enableOneTimeProducts()
        {
            return this;
        }

        public PendingPurchasesParams build()
        {
            return new PendingPurchasesParams();
        }
    }
}
