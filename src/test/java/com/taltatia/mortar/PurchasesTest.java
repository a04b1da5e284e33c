package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.example.dungeons.BillingServiceSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest
{
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Until a package with this name is installed, store queries fail.
     */
    private static void installStore(GameRun run)
    {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(run.activity.getPackageManager()).installPackage(store);
    }

    /**
     * Each id is both key and value. The identifier comes back as the last argument of
     * OnProductsInfo, which matches answers to requests.
     */
    private static void requestProducts(long identifier, String... ids)
    {
        Bundle products = new Bundle();
        for (String id : ids)
            products.putString(id, id);
        GooglePlayPurchaseV2Service.RequestProductsInfo(products, identifier);
        idle();
    }

    /** The engine calls this one privately, through JNI. */
    private static void requestPurchase(String productId)
    {
        // RequestPurchase is private, so it is called through reflection.
        ReflectionHelpers.callStaticMethod(GooglePlayPurchaseV2Service.class, "RequestPurchase",
                ReflectionHelpers.ClassParameter.from(String.class, productId));
        idle();
    }

    private static List<String> engine(String prefix)
    {
        List<String> calls = new ArrayList<String>();
        for (String call : GameRun.engineLog())
            if (call.startsWith(prefix))
                calls.add(call);
        return calls;
    }

    private static String tokenOf(String purchaseResult)
    {
        // Takes the second argument of the logged call, e.g. "OnPurchaseResult(coins_100, t1,
        // false, false, null)" gives "t1".
        return purchaseResult.split(", ")[1];
    }

    @Test
    public void productsComeFromTheCatalogAndADisconnectedQueryAnswersAnError() throws Exception
    {
        GameRun run = new GameRun();
        GooglePlayPurchaseV2Service.Initialise();
        idle();
        requestProducts(41, "coins_100");
        installStore(run);
        // Request 41 ran before the store existed and failed. In request 42, gold_bar is not in
        // the catalog, so only two of the three ids are answered.
        requestProducts(42, "coins_100", "remove_ads", "gold_bar");

        List<String> answers = engine("OnProductsInfo");
        assertTrue(answers.get(0), answers.get(0).matches("OnProductsInfo\\(null, null, null, null, null, Failed .*, 41\\)"));
        assertEquals("OnProductsInfo([coins_100, remove_ads], [100 Coins, Remove Ads], [0.99, 2.49], [$0.99, €2.49], [USD, EUR], null, 42)",
                answers.get(1));
    }

    @Test
    public void purchasesEndCancelledUnlessApprovedAndAreAcknowledgedAndConsumed() throws Exception
    {
        GameRun run = new GameRun();
        installStore(run);
        GooglePlayPurchaseV2Service.Initialise();
        idle();
        requestProducts(1, "coins_100", "remove_ads");

        requestPurchase("coins_100");
        // An approval covers only the next purchase, and the first one, without approval, ends
        // cancelled.
        BillingClient.approveNextPurchase(Purchase.PurchaseState.PURCHASED);
        requestPurchase("coins_100");
        requestPurchase("coins_100");
        BillingClient.approveNextPurchase(Purchase.PurchaseState.PENDING);
        requestPurchase("remove_ads");

        List<String> results = engine("OnPurchaseResult");
        assertEquals("OnPurchaseResult(null, null, true, false, User cancelled!)", results.get(0));
        String token = tokenOf(results.get(1));
        assertEquals("OnPurchaseResult(coins_100, " + token + ", false, false, null)", results.get(1));
        // Already owned: the owned purchase is reported again.
        assertEquals(results.get(1), results.get(2));
        // The fourth flag is set for a pending purchase, whose token has the 36-character shape.
        assertTrue(results.get(3), results.get(3).matches("OnPurchaseResult\\(remove_ads, [0-9a-f-]{36}, false, true, null\\)"));

        GooglePlayPurchaseV2Service.AcknowledgePurchase(token);
        idle();
        GooglePlayPurchaseV2Service.ConsumePurchase(token);
        idle();
        List<String> store = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient"))
            store.add(item.msg);
        // The billing client logs each call under the tag "BillingClient", and acknowledge must
        // come before consume.
        assertEquals(List.of("acknowledge " + token, "consume " + token), store);
    }

    @Test
    public void pendingPurchasesAndRestoreListOwnedProducts() throws Exception
    {
        GameRun run = new GameRun();
        installStore(run);
        GooglePlayPurchaseV2Service.Initialise();
        idle();
        requestProducts(1, "coins_500");
        BillingClient.approveNextPurchase(Purchase.PurchaseState.PURCHASED);
        requestPurchase("coins_500");
        String token = tokenOf(engine("OnPurchaseResult").get(0));

        GooglePlayPurchaseV2Service.RequestPendingPurchases();
        idle();
        GooglePlayPurchaseV2Service.RestorePurchases();
        idle();

        List<String> log = GameRun.engineLog();
        int pending = log.lastIndexOf("OnPurchaseResult(coins_500, " + token + ", false, false, null)");
        int pendingEnd = log.indexOf("OnPendingPurchasesEnded()");
        int restored = log.indexOf("OnPurchaseRestored(coins_500)");
        // The pending query reports the owned purchase a second time, after the original report.
        // Then pending ends, then the restore lists it.
        assertTrue(log.toString(), log.indexOf("OnPurchaseResult(coins_500, " + token + ", false, false, null)") < pending && pending < pendingEnd && pendingEnd < restored);
        assertEquals("OnPurchaseRestoreCompleted()", log.get(log.size() - 1));
    }

    @Test
    public void marketBillingAnswersUnpaidAndSaysWhenItCantBeReached() throws Exception
    {
        GameRun run = GameRun.started();
        BillingServiceSupport.initialize();
        idle();
        AlertDialog unsupported = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(unsupported.isShowing());
        // Without the store, initialize shows an unavailable dialog.
        assertEquals(run.activity.getString(R.string.billing_unavailable_message), shadowOf(unsupported).getMessage().toString());
        unsupported.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        run.frames(1);
        // Confirming closes the dialog without finishing the game's activity.
        assertFalse(unsupported.isShowing() || run.activity.isFinishing());

        installStore(run);
        BillingServiceSupport.initialize();
        assertTrue(BillingServiceSupport.requestPurchase("coins_100", "payload"));
        idle();

        assertEquals(unsupported, ShadowDialog.getLatestDialog());
        // With the store installed, the request is accepted but answered unpaid, and no new dialog
        // appears.
        assertEquals(List.of("PurchaseResultNative(coins_100, false, 1)"), engine("PurchaseResultNative"));
    }
}
