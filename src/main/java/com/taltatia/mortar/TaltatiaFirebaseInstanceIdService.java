/*
 * Handles Firebase Instance ID token refreshes. The new token is fetched and logged, then native
 * code is notified under the NativeGameLib lock. The token is not passed to native;
 * native_onTokenRefresh takes no arguments.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class TaltatiaFirebaseInstanceIdService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        // The token is read from FirebaseInstanceId at refresh time and used here only for
        // logging.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("com.taltatia.mortar.Firebase", "Firebase Refreshed token: " + refreshedToken);

        // The lock keeps this native callback from running alongside the other native calls in
        // this code that take the same lock.
        synchronized (NativeGameLib.GetSyncObj())
        {
            native_onTokenRefresh();
        }

        Log.d("com.taltatia.mortar.Firebase", "Firebase Refreshed token2: " + refreshedToken);
    }

    //////////////NATIVE METHODS//////////////
    private native static void native_onTokenRefresh();
    //////////////////////////////////////////
}
