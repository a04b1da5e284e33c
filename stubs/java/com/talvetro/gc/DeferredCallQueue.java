// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.gc;

import android.util.Log;

import com.talvetro.gamecenter.payment.PaymentAPI;

import java.util.ArrayList;
import java.util.List;

/** PaymentAPI calls asked for before the player signed in, made by name once the sign-in is done. */
public final class DeferredCallQueue
{
    private static DeferredCallQueue s_instance = null;

    private final List<Object[]> mCalls = new ArrayList<Object[]>();

    private DeferredCallQueue()
    {
    }

    public static synchronized DeferredCallQueue getInstance()
    {
        if (s_instance == null)
            s_instance = new DeferredCallQueue();
        return s_instance;
    }

    /** The PaymentAPI method by name, with its parameter types and arguments (null for none). */
    public synchronized void add(String method, Class<?>[] parameterTypes, Object[] arguments)
    {
        mCalls.add(new Object[] { method, parameterTypes == null ? new Class<?>[0] : parameterTypes, arguments });
    }

    public void runAll()
    {
        List<Object[]> calls;
        synchronized (this)
        {
            calls = new ArrayList<Object[]>(mCalls);
            mCalls.clear();
        }
        for (Object[] call : calls)
        {
            try
            {
                PaymentAPI.class.getMethod((String) call[0], (Class<?>[]) call[1]).invoke(PaymentAPI.getInstance(), (Object[]) call[2]);
            }
            catch (ReflectiveOperationException e)
            {
                Log.e("DeferredCallQueue", "deferred " + call[0] + " failed: " + e);
            }
        }
    }
}
