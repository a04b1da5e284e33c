// Stand-in for the game center's HTTP client and server (a game's server, not rebuilt): requests are answered on the
// device, the catalog from the bundled one with what the player holds, refusals as {"code", "message"} and answers as {"result": ...}.
// Both generations' names (createRequest / request with four arguments) are kept.
package com.talvetro.lib.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.app.AppInfoReader;
import com.talvetro.lib.net.HttpRequest;
import com.talvetro.lib.util.IdGenerator;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClient
{
    /** Points asked for one unit of a product's price. */
    static final int POINTS_RATE = 100;

    private HttpClient()
    {
    }

    /** Sent off the calling thread; the answer, parsed as parserType, reaches the callback on the main thread. */
    public static void request(String method, String path, Map<String, ?> params, int flags, final int parserType, final ResponseCallback callback)
    {
        final HttpRequest request = createRequest(method, path, params, flags);
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                final Object result = new ResponseParser(request).execute(parserType);
                DGCInternal.getInstance().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (result instanceof ErrorResponse)
                            callback.onFail((ErrorResponse) result);
                        else
                            callback.onSuccess(result);
                    }
                });
            }
        }).start();
    }

    public static HttpRequest createRequest(String method, String path, Map<String, ?> params, int flags)
    {
        return new HttpRequest(method, path, params);
    }

    public static HttpRequest request(String method, String path, Map<String, ?> params, int flags)
    {
        return createRequest(method, path, params, flags);
    }

    private static String refusal(int code, String message) throws JSONException
    {
        return new JSONObject().put("code", String.valueOf(code)).put("message", message).toString();
    }

    private static String result(Object result) throws JSONException
    {
        return new JSONObject().put("result", result).toString();
    }

    /** The game center's answer to the request; the signed-in player's holdings are kept in its own preferences. */
    static synchronized String send(HttpRequest request) throws JSONException
    {
        if (!DGC.isInit())
            return refusal(PaymentError.CODE_NOT_LOGGED_IN, "not signed in");
        Context context = DGCInternal.getInstance().getContext();
        SharedPreferences held = context.getSharedPreferences("dgc_held_" + DGC.getCurrentPlayer().id, Context.MODE_PRIVATE);
        String catalogJson = new AppInfoReader(context).read();
        JSONArray catalog = catalogJson.isEmpty() ? new JSONArray() : new JSONArray(catalogJson);
        String productId = request.params.get("product_id");
        switch (request.method + " " + request.path)
        {
        case "GET items":
            for (int i = 0; i < catalog.length(); i++)
            {
                JSONObject item = catalog.getJSONObject(i);
                item.put("itemcount", held.getInt(item.getJSONObject("product").getString("id"), 0));
            }
            return result(catalog);
        case "POST items/consume":
            for (int i = 0; i < catalog.length(); i++)
            {
                JSONObject item = catalog.getJSONObject(i);
                if (item.getJSONObject("product").getString("id").equals(productId))
                {
                    int left = held.getInt(productId, 0) - Integer.parseInt(request.params.get("count"));
                    if (left < 0)
                        return refusal(PaymentError.CODE_NOT_ENOUGH_PRODUCT, "not enough of the product");
                    held.edit().putInt(productId, left).apply();
                    return result(item.put("itemcount", left));
                }
            }
            return refusal(PaymentError.CODE_TYPE_INVALID, "unknown product");
        case "GET paymentprofile/show":
            return result(new JSONObject().put("rate", POINTS_RATE));
        case "POST payments/create":
            int quantity = Integer.parseInt(request.params.get("quantity"));
            // Type 6 is paid with the offer wall's points, checked by the SDK before it asks.
            if ("6".equals(request.params.get("type")) && productId != null)
                held.edit().putInt(productId, held.getInt(productId, 0) + quantity).apply();
            return result(new JSONObject().put("order_id", IdGenerator.generate()).put("quantity", quantity));
        default:
            return refusal(-1, "unknown request " + request.method + " " + request.path);
        }
    }
}
