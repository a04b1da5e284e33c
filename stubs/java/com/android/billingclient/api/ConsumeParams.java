// Stand-in for Google Play Billing (a billing service, not served): products come from the catalog shipped with it, and every purchase ends unpaid unless a test's own call has approved one.
package com.android.billingclient.api;

public final class ConsumeParams
{
    final String mPurchaseToken;

    private ConsumeParams(String purchaseToken)
    {
        mPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private String mPurchaseToken;

        public Builder setPurchaseToken(String purchaseToken)
        {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build()
        {
            return new ConsumeParams(mPurchaseToken);
        }
    }
}
