// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.lib.internal;

import com.talvetro.gamecenter.bean.PaymentOrder;
import com.talvetro.gc.data.ProductListParser;
import com.talvetro.lib.net.HttpRequest;

import org.json.JSONObject;

/** Sends the request, waiting for the answer, and reads it: an ErrorResponse, or the answer of the parser type. */
public class ResponseParser
{
    /** The answer's text as it came. */
    static final int RAW = -1;
    static final int ITEMS = 118;
    static final int ORDER = 121;

    private final HttpRequest mRequest;

    public ResponseParser(HttpRequest request)
    {
        mRequest = request;
    }

    public Object execute(int parserType)
    {
        try
        {
            String body = HttpClient.send(mRequest);
            JSONObject answer = new JSONObject(body);
            if (answer.has("code"))
                return new ErrorResponse(answer.getString("code"), answer.optString("message"));
            switch (parserType)
            {
            case RAW:
                return body;
            case ITEMS:
                return new ProductListParser(body).parse();
            case ORDER:
                PaymentOrder order = new PaymentOrder();
                order.orderId = answer.getJSONObject("result").getString("order_id");
                order.quantity = answer.getJSONObject("result").getInt("quantity");
                return order;
            default:
                return answer.get("result");
            }
        }
        catch (Exception e)
        {
            return new ErrorResponse("-1", String.valueOf(e));
        }
    }

    /** The newer name of execute. */
    public Object parse(int parserType)
    {
        return execute(parserType);
    }
}
