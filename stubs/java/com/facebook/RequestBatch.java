// Stand-in for the Facebook SDK (sign-in and social, not served): login is answered by whoever handles its screen and gives a local account and token; Graph requests are answered from the stand-in's own store of app requests.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch
{
    public interface Callback
    {
        void onBatchCompleted(RequestBatch batch);
    }

    final List<Request> mRequests;
    final List<Callback> mCallbacks;

    public RequestBatch()
    {
        mRequests = new ArrayList<Request>();
        mCallbacks = new ArrayList<Callback>();
    }

    public RequestBatch(RequestBatch other)
    {
        mRequests = new ArrayList<Request>(other.mRequests);
        mCallbacks = new ArrayList<Callback>(other.mCallbacks);
    }

    public boolean add(Request request)
    {
        return mRequests.add(request);
    }

    public void addCallback(Callback callback)
    {
        mCallbacks.add(callback);
    }
}
