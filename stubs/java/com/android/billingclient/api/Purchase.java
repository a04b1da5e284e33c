// Stand-in for Google Play Billing (a billing service, not served): products come from the catalog shipped with it, and every purchase ends unpaid unless a test's own call has approved one.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase
{
    public static final class PurchaseState
    {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mProductId;
    private final String mToken;
    private final int mState;
    boolean mAcknowledged = false;

    Purchase(String productId, String token, int state)
    {
        mProductId = productId;
        mToken = token;
        mState = state;
    }

    public String getPurchaseToken() { return mToken; }

    public int getPurchaseState() { return mState; }

    public boolean isAcknowledged() { return mAcknowledged; }

    public List<String> getProducts() { return List.of(mProductId); }
}
