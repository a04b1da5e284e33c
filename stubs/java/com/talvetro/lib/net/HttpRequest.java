// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers:
// one request to the game center.
package com.talvetro.lib.net;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest
{
    public final String method;
    public final String path;
    public final Map<String, String> params = new HashMap<String, String>();

    public HttpRequest(String method, String path, Map<String, ?> params)
    {
        this.method = method;
        this.path = path;
        if (params != null)
            for (Map.Entry<String, ?> param : params.entrySet())
                this.params.put(param.getKey(), String.valueOf(param.getValue()));
    }
}
