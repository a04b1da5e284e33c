// Stand-in for the game center's core (a game's server with its sign-in and payment screens, not rebuilt): work
// queued until the player is signed in, the session, the texts of the payment errors, and payment screens that
// answer unpaid.
package com.talvetro.gc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.payment.CustomProduct;
import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gamecenter.resource.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DGCInternal
{
    private static final String TAG = "DGCInternal";
    /** The pay method of points, also the game's client id at the points service. */
    private static final int PAY_METHOD_POINTS = 6;
    private static final Map<String, String> s_texts = new HashMap<String, String>();

    static
    {
        s_texts.put("CODE_TYPE_INVALID", "This product can't be bought.");
        s_texts.put("CODE_ALREADY_OWNED", "You already own this product.");
        s_texts.put("CODE_EXCEEDS_MAX_COUNT", "You can't own more of this product.");
        s_texts.put("CODE_PRODUCT_NOT_EXPIRED", "Your subscription has not run out yet.");
        s_texts.put("CODE_CREATE_ORDER_FAIL", "The order could not be made.");
        s_texts.put("CODE_DECUTE_COIN_FAIL", "The coins could not be taken.");
        s_texts.put("CODE_NOT_CONSUMABLE", "This product can't be used up.");
        s_texts.put("CODE_SYNC_ERROR", "The products could not be brought up to date.");
        s_texts.put("CODE_NOT_ENOUGH_MONEY", "Not paid.");
        s_texts.put("CODE_NOT_ENOUGH_PRODUCT", "You don't have enough of this product.");
        s_texts.put("CODE_WRONG_PASSWORD", "Wrong password.");
        s_texts.put("CODE_UNSUPPORTED_PRICE", "This price is not supported.");
        s_texts.put("CODE_MESSAGE_SEND_FAILED", "The message could not be sent.");
        s_texts.put("CODE_NOT_LOGGED_IN", "You are not signed in.");
        s_texts.put("CODE_UNKNOWN_ERROR", "Something went wrong.");
    }

    private static DGCInternal s_instance = null;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<Runnable> mWaiting = new ArrayList<Runnable>();
    private Context mContext = null;
    private String mSessionToken = null;

    private DGCInternal()
    {
    }

    public static synchronized DGCInternal getInstance()
    {
        if (s_instance == null)
            s_instance = new DGCInternal();
        return s_instance;
    }

    public static synchronized DGCInternal getInstance(Context context)
    {
        DGCInternal internal = getInstance();
        if (internal.mContext == null && context != null)
            internal.mContext = context.getApplicationContext();
        return internal;
    }

    public Context getContext()
    {
        return mContext;
    }

    /** The player signed in: the session starts and the work waiting for it runs. */
    public void signedIn(String sessionToken)
    {
        List<Runnable> waiting;
        synchronized (this)
        {
            mSessionToken = sessionToken;
            waiting = new ArrayList<Runnable>(mWaiting);
            mWaiting.clear();
        }
        for (Runnable work : waiting)
            post(work);
    }

    /** On the main thread once the player is signed in. */
    public void runWhenReady(Runnable work)
    {
        synchronized (this)
        {
            if (mSessionToken == null)
            {
                mWaiting.add(work);
                return;
            }
        }
        post(work);
    }

    public void post(Runnable work)
    {
        mMain.post(work);
    }

    public String getPkgVersionCode()
    {
        try
        {
            return String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "0";
        }
    }

    public synchronized boolean isIntegralAvailable()
    {
        return mSessionToken != null;
    }

    public int getSecurityInfo()
    {
        return PAY_METHOD_POINTS;
    }

    public synchronized String getSessionToken()
    {
        return mSessionToken;
    }

    public String getChannelId()
    {
        return mContext.getPackageName();
    }

    public String getIntegralParams()
    {
        return getSessionToken();
    }

    public String h(String key)
    {
        String text = s_texts.get(key);
        return text != null ? text : s_texts.get("CODE_UNKNOWN_ERROR");
    }

    public void makeToast(final String text)
    {
        post(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(DGC.getCurrentActivity() != null ? DGC.getCurrentActivity() : mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The payment screen: it takes no payment, so the purchase fails (an unknown or owned product fails as such). */
    public void openDeveloperPay(final String productIdentifier)
    {
        runWhenReady(new Runnable() {
            @Override
            public void run()
            {
                PaymentAPI api = PaymentAPI.getInstance(mContext);
                PaymentDelegate delegate = api.getDelegate();
                if (delegate == null)
                    return;
                Item item = api.findItemByIdentifier(productIdentifier);
                PayableProduct product = item == null ? null : PaymentAPI.toPayableProduct(item);
                int code = product == null ? PaymentError.CODE_TYPE_INVALID
                        : product.isOwned && !product.isConsumable ? PaymentError.CODE_ALREADY_OWNED : PaymentError.CODE_NOT_ENOUGH_MONEY;
                delegate.onProductPurchaseFailed(product, new PaymentError(code));
            }
        });
    }

    /** The other payment screens take no payment either. */
    private void unpaid(String screen)
    {
        Log.i(TAG, screen + ": not paid");
        makeToast(h("CODE_NOT_ENOUGH_MONEY"));
    }

    public void openCustomRedeem(String promoteCode, String requestId, CustomProduct product)
    {
        unpaid("redeem " + requestId);
    }

    public void openPromote(String promoteCode)
    {
        unpaid("promote");
    }

    public void openCustomPurchase(int quantity, String requestId, CustomProduct product)
    {
        unpaid("custom purchase " + requestId);
    }

    public void openDCharge(String extraInfo, String requestId)
    {
        unpaid("charge " + requestId);
    }
}
