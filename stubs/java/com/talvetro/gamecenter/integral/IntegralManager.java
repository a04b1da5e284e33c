// Stand-in for the offer wall's points service (an ad service, not rebuilt): the player's points, 0 until earned,
// fetched and spent once the game center has set up the session. Both generations' names are kept.
package com.talvetro.gamecenter.integral;

public final class IntegralManager
{
    private static IntegralManager s_instance = null;

    private int mBalance = 0;
    private String mSessionToken = null;

    private IntegralManager()
    {
    }

    public static synchronized IntegralManager getInstance()
    {
        if (s_instance == null)
            s_instance = new IntegralManager();
        return s_instance;
    }

    public synchronized void setPoints(int clientId, String sessionToken)
    {
        mSessionToken = sessionToken;
    }

    /** A test's own call: the offer wall awards the player points. */
    public synchronized void awardPoints(int points)
    {
        mBalance += points;
    }

    public void prepare(int clientId, String sessionToken)
    {
        setPoints(clientId, sessionToken);
    }

    public void fetchPoints(IntegralCallback callback)
    {
        int balance;
        synchronized (this)
        {
            balance = mSessionToken == null ? -1 : mBalance;
        }
        if (balance < 0)
            callback.onRetrieveIntegralFailed();
        else
            callback.onRetrieveIntegralSuc(balance);
    }

    public void retrieveIntegral(IntegralCallback callback)
    {
        fetchPoints(callback);
    }

    /** Fails, spending nothing, without a session or with too few points. */
    public void spendPoints(int points, IntegralCallback callback)
    {
        int balance;
        synchronized (this)
        {
            boolean enough = mSessionToken != null && points <= mBalance;
            if (enough)
                mBalance -= points;
            balance = enough ? mBalance : -1;
        }
        if (balance < 0)
            callback.onRetrieveIntegralFailed();
        else
            callback.onRetrieveIntegralSuc(balance);
    }

    public void spendIntegral(int points, IntegralCallback callback)
    {
        spendPoints(points, callback);
    }
}
