// Stand-in for Google Play Billing (a billing service, not served): products come from the catalog shipped with it, and every purchase ends unpaid unless a test's own call has approved one.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener
{
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
