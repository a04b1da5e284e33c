// Stand-in for the Facebook SDK (sign-in and social, not served): login is answered by whoever handles its screen and gives a local account and token; Graph requests are answered from the stand-in's own store of app requests.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject
{
    private final JSONObject mJson;

    public GraphObject(JSONObject json)
    {
        mJson = json;
    }

    public Object getProperty(String name)
    {
        return mJson.opt(name);
    }
}
