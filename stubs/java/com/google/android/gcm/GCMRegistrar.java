// Stand-in for gcm.jar (the GCM client library; its server is gone): registration hands back a token
// made on this device, delivered to the app as GCM delivered it, in a REGISTRATION broadcast.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar
{
    static final String TAG = "GCMRegistrar";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar()
    {
    }

    /**
     * Throws UnsupportedOperationException on a device without GCM; every device here has it.
     */
    public static void checkDevice(Context context)
    {
    }

    /**
     * Throws IllegalStateException when the manifest lacks what GCM needs.
     */
    public static void checkManifest(Context context)
    {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try
        {
            context.getPackageManager().getPermissionInfo(permission, 0);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static void register(Context context, String... senderIds)
    {
        String senders = String.join(",", senderIds);
        Log.i(TAG, "Registering " + context.getPackageName() + " with senders " + senders);
        String token = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + senders).getBytes()).toString();
        Intent registration = new Intent(ACTION_REGISTRATION);
        registration.setPackage(context.getPackageName());
        registration.addCategory(context.getPackageName());
        registration.putExtra(EXTRA_REGISTRATION_ID, token);
        context.sendBroadcast(registration);
    }

    /**
     * "" until a registration has been received.
     */
    public static String getRegistrationId(Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId)
    {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }
}
