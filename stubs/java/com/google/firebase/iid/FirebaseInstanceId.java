// Stand-in for the old Firebase instance-id library (push, not served): the token is made on this device.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId s_instance = new FirebaseInstanceId();
    /**
     * A new token on each process start; the real one persists.
     */
    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance()
    {
        return s_instance;
    }

    public String getToken()
    {
        return mToken;
    }
}
