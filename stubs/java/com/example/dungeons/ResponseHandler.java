// Stand-in for the Market billing sample (in-app billing v1; the Market service is gone), over the same unpaid store answer as the Play Billing stand-in.
package com.example.dungeons;

/**
 * Hands the store's answers to the registered observer, on its handler.
 */
public class ResponseHandler
{
    private static PurchaseObserver s_observer = null;

    public static synchronized void register(PurchaseObserver observer)
    {
        s_observer = observer;
    }

    static synchronized void post(java.util.function.Consumer<PurchaseObserver> answer)
    {
        final PurchaseObserver observer = s_observer;
        if (observer != null)
            observer.mHandler.post(() -> answer.accept(observer));
    }
}
