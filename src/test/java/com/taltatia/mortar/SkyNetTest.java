package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.Score;
import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gamecenter.integral.MyAdView;
import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DeferredCallQueue;
import com.talvetro.gc.data.ProductListParser;
import com.talvetro.lib.app.AppInfoReader;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives sign-in, leaderboards and payments against the game center's local implementation.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyNetTest
{
    static final String MACHINE = "com.taltatia.mortar.counterfeitmachine";
    static final String COINS = "com.taltatia.mortar.coins";
    static final String SEASON = "com.taltatia.mortar.season";

    private GameRun run;

    /** Each test is a fresh start: the game center's singletons and the game's SkyNet state begin empty. */
    @Before
    public void freshStart() throws Exception
    {
        // These singletons are static and would otherwise carry one test's state into the next.
        for (Class<?> singleton : new Class<?>[] { DGCInternal.class, IntegralManager.class, DeferredCallQueue.class })
            ReflectionHelpers.setStaticField(singleton, "s_instance", null);
        ReflectionHelpers.setStaticField(PaymentAPI.class, "instance", null);
        ReflectionHelpers.setStaticField(DGC.class, "s_player", null);
        ReflectionHelpers.setStaticField(SkyNet_MicroTransactions_Mortar.class, "s_initialized", false);
        // The licence flag starts true so each test sees the refusal itself.
        ReflectionHelpers.setStaticField(SkyNet_Mortar.class, "s_isLegal", true);
        ReflectionHelpers.setStaticField(SkyNet_Mortar.class, "s_nickname", "");
        // Notifiers are static; an earlier test's notifier is removed so only this run's is
        // registered.
        MortarGameActivity.s_activityNotifiers.removeIf(notifier -> notifier instanceof SkyNetActivityNotifier);
        run = new GameRun();
    }

    /** The engine starts the game center from its own thread, which waits while the main thread signs in. */
    static void signIn() throws Exception
    {
        // An array lets the thread hand its failure back out of the lambda.
        Throwable[] failure = new Throwable[1];
        Thread engine = new Thread(() -> {
            try
            {
                // initialize blocks until the main thread has signed in, so it cannot run on the
                // main thread itself.
                SkyNet_Mortar.initialize("id", "secret");
            }
            catch (Throwable t)
            {
                failure[0] = t;
            }
        });
        engine.start();
        // Waits until the engine thread blocks on the main thread (or ends), then runs the sign-in
        // work it posted.
        while (engine.isAlive() && engine.getState() != Thread.State.WAITING)
            Thread.sleep(1);
        shadowOf(Looper.getMainLooper()).idle();
        engine.join(5000);
        // Runs anything posted after the engine thread resumed.
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null)
            throw new AssertionError(failure[0]);
    }

    /** What an earlier run stored: the machine owned, and the season pass owned until the given time. */
    private void storedProducts(long seasonExpiresSeconds) throws Exception
    {
        Context context = run.activity;
        ArrayList<Item> items = new ArrayList<Item>(new ProductListParser(new AppInfoReader(context).read()).parse());
        for (Item item : items)
        {
            // Each item is tagged with this install's version code.
            item.myId = DGCInternal.getInstance(context).getPkgVersionCode();
            // Every product but coins is owned once.
            if (!item.product.identifier.equals(COINS))
                item.itemCount = 1;
            // Expiry is in seconds; 0 is used for the restore test.
            item.expireDate = seasonExpiresSeconds;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(PaymentAPI.LOCAL_FILE_NAME, Context.MODE_PRIVATE)))
        {
            out.writeObject(items);
        }
    }


    @Test
    public void initializeSignsTheLocalPlayerInAndFollowsTheActivity() throws Exception
    {
        signIn();
        String nickname = DGC.getCurrentPlayer().nickname;
        assertTrue(nickname.startsWith("Player "));
        assertTrue(GameRun.engineLog().contains("UserSignedInNative(" + nickname + ")"));
        assertEquals(nickname, SkyNet_Mortar.getUser());

        DGC.setCurrentActivity(null);
        run.controller.pause().resume();
        assertEquals(run.activity, DGC.getCurrentActivity());
    }

    @Test
    public void theLicenceIsRefusedAndAMissingActivityFailsTheStart() throws Exception
    {
        signIn();
        assertFalse(SkyNet_Mortar.isLegal());

        Advertising.activity = null;
        try
        {
            signIn();
            // Reached only if the start succeeded. It is not an AssertionError, so the test fails.
            throw new IllegalStateException("started without an activity");
        }
        catch (AssertionError expected)
        {
            assertEquals("Failed initialize SkyNet", expected.getCause().getMessage());
        }
    }

    private static ArrayList<Score> scores(Object... rows)
    {
        ArrayList<Score> scores = new ArrayList<Score>();
        // Rows alternate nickname and score; an odd count throws.
        for (int i = 0; i < rows.length; i += 2)
        {
            Score score = new Score();
            score.nickname = (String) rows[i];
            score.score = (Integer) rows[i + 1];
            scores.add(score);
        }
        return scores;
    }

    @Test
    public void fetchedScoresReachTheRegisteredView() throws Exception
    {
        // Arguments are app id, friends flag, leaderboard index and view id. Index 0 feeds view
        // 77, index 1 feeds view 78.
        new SkyNet_Leaderboard_Mortar().registerLeaderboard("app-1", false, 0, 77);
        new SkyNet_Leaderboard_Mortar().registerLeaderboard("app-1", true, 1, 78);
        SkyNet_Mortar.mCallback.onGlobalLeaderboardFetched("app-1", 0, 0, 10, scores("Ann", 120, "Bob", 90));
        SkyNet_Mortar.mCallback.onFriendsLeaderboardFetched("app-1", 1, 0, 10, scores("Cy", 40));
        assertTrue(GameRun.engineLog().contains("CreateViewNative([Ann=120, Bob=90], 77)"));
        assertTrue(GameRun.engineLog().contains("CreateViewNative([Cy=40], 78)"));
    }

    @Test
    public void productsAskedForBeforeSignInSyncAfterItAndRestoreTheMachine() throws Exception
    {
        storedProducts(0);
        SkyNet_MicroTransactions_Mortar.initialize();
        // Asking before sign-in reports nothing yet.
        assertFalse(GameRun.engineLog().stream().anyMatch(call -> call.startsWith("PurchaseResultNative")));
        signIn();
        // After sign-in only the machine is reported, restored with code 3. The season stored with
        // expiry 0 and the unowned coins are not reported.
        assertEquals(List.of("PurchaseResultNative(" + MACHINE + ", true, 3)"),
                GameRun.engineLog().stream().filter(call -> call.startsWith("PurchaseResultNative")).toList());
    }

    @Test
    public void thePaymentScreenTakesNoPaymentAndUnknownProductsAreInvalid() throws Exception
    {
        signIn();
        SkyNet_MicroTransactions_Mortar.initialize();
        SkyNet_MicroTransactions_Mortar.initiatePurchaseRequest(COINS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameRun.engineLog().contains("PurchaseResultNative(" + COINS + ", false, 1)"));
        // The payment screen fails with error 11 and tells the engine code 1.
        assertEquals("Purchase failed, 11 (CODE_NOT_ENOUGH_MONEY).", ShadowToast.getTextOfLatestToast());

        SkyNet_MicroTransactions_Mortar.initiatePurchaseRequest("com.taltatia.mortar.nothing");
        shadowOf(Looper.getMainLooper()).idle();
        // An unknown id is reported as null with code 2.
        assertTrue(GameRun.engineLog().contains("PurchaseResultNative(null, false, 2)"));
    }

    /** Records what the payment API tells its delegate. */
    static final class Recorder extends PaymentDelegate
    {
        final List<String> heard = new ArrayList<String>();

        private static String code(PaymentError error) { return String.valueOf(error.getErrorCode()); }

        @Override public void onProductConsumed(PayableProduct product) { heard.add("consumed " + product); }
        @Override public void onProductPurchased(PayableProduct product) { heard.add("purchased " + product + " " + product.num); }
        @Override public void onProductConsumeFailed(PayableProduct product, PaymentError error) { heard.add("consume failed " + product + " " + code(error)); }
        @Override public void onProductPurchaseFailed(PayableProduct product, PaymentError error) { heard.add("purchase failed " + product + " " + code(error)); }
        @Override public void onOffersPointsGot(int points) { heard.add("points " + points); }
        @Override public void onPointsSpentFailed(PayableProduct product) { heard.add("spend failed " + product); }
    }

    @Test
    public void paymentCallsReachTheDelegateAndOwnershipFollowsTheSyncedItems() throws Exception
    {
        // One hour ahead, in seconds: now / 1000 + 3600.
        long seasonEnd = System.currentTimeMillis() / 1000 + 3600;
        storedProducts(seasonEnd);
        signIn();
        PaymentAPI api = PaymentAPI.getInstance(run.activity);
        Recorder recorder = new Recorder();
        api.setDelegate(recorder);
        api.syncProducts();

        api.consumeProduct(COINS, 1);
        api.consumeProduct(MACHINE, 1);
        api.getOffersPoints();
        api.spendPoints(COINS);
        // Five callbacks arrive in no fixed order, so they are sorted before the compare.
        PribeLixTest.await(() -> recorder.heard.size() == 5);
        assertEquals(List.of("consume failed " + COINS + " 12", "consume failed " + MACHINE + " 7", "points 0",
                "purchase failed " + COINS + " -1", "spend failed " + COINS), recorder.heard.stream().sorted().toList());

        assertTrue(api.isProductOwned(MACHINE) && api.isProductOwned(SEASON));
        assertFalse(api.isProductOwned(COINS));
        assertEquals(1, api.getProductCount(MACHINE));
        // Stored seconds × 1000 give the Date's milliseconds. Products that are not subscriptions
        // have no expiry (null).
        assertEquals(new Date(seasonEnd * 1000), api.getSubscriptionExpiryDate(SEASON));
        assertNull(api.getSubscriptionExpiryDate(MACHINE));
    }

    @Test
    public void productsBoughtWithPointsAreHeldAndConsumedNoFurtherThanHeld() throws Exception
    {
        signIn();
        PaymentAPI api = PaymentAPI.getInstance(run.activity);
        Recorder recorder = new Recorder();
        api.setDelegate(recorder);
        api.syncProducts();
        // 200 points pay for the two coin purchases below.
        IntegralManager.getInstance().awardPoints(200);

        api.spendPoints(COINS);
        PribeLixTest.await(() -> recorder.heard.size() == 1);
        api.spendPoints(COINS);
        PribeLixTest.await(() -> recorder.heard.size() == 2);
        api.consumeProduct(COINS, 1);
        PribeLixTest.await(() -> recorder.heard.size() == 3);
        // Two coins bought and one consumed leave one, so asking for 2 fails with 12. The last
        // consume of 1 succeeds.
        api.consumeProduct(COINS, 2);
        PribeLixTest.await(() -> recorder.heard.size() == 4);
        api.consumeProduct(COINS, 1);
        PribeLixTest.await(() -> recorder.heard.size() == 5);

        assertEquals(List.of("purchased " + COINS + " 1", "purchased " + COINS + " 2", "consumed " + COINS,
                "consume failed " + COINS + " 12", "consumed " + COINS), recorder.heard);
    }

    @Test
    public void myAdViewOpensTheOfferWall()
    {
        MyAdView wall = Robolectric.buildActivity(MyAdView.class).setup().get();
        // The offer wall's content is a WebView.
        assertTrue(((android.view.ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
    }
}
