// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers:
// the payment results; a game overrides the calls it wants.
package com.talvetro.gamecenter.payment;

import java.util.List;

public class PaymentDelegate
{
    public void onProductsSynced(List<PayableProduct> products) {}

    public void onProductsSyncFailed(PaymentError error) {}

    public void onProductConsumed(PayableProduct product) {}

    public void onProductConsumeFailed(PayableProduct product, PaymentError error) {}

    public void onProductPurchased(PayableProduct product) {}

    public void onProductPurchaseFailed(PayableProduct product, PaymentError error) {}

    public void onOffersPointsGot(int points) {}

    public void onOffersPointsGotFailed() {}

    public void onPointsSpent(PayableProduct product) {}

    public void onPointsSpentFailed(PayableProduct product) {}

    public void onPointsSpentOnCustomProduct(String requestId) {}

    public void onPointsSpentOnCustomProductFailed(String requestId) {}
}
