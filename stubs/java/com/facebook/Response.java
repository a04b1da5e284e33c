// Stand-in for the Facebook SDK (sign-in and social, not served): login is answered by whoever handles its screen and gives a local account and token; Graph requests are answered from the stand-in's own store of app requests.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
    private final GraphObject mGraphObject;
    private final FacebookRequestError mError;

    Response(GraphObject graphObject, FacebookRequestError error)
    {
        mGraphObject = graphObject;
        mError = error;
    }

    public FacebookRequestError getError() { return mError; }

    public GraphObject getGraphObject() { return mGraphObject; }
}
