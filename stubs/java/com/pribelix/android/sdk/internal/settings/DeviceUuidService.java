// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.settings;

import android.content.Context;
import android.provider.Settings.Secure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/** Device ids: the device's own id, or the one a client supplies, hashed with the app key. */
public final class DeviceUuidService
{
    private DeviceUuidService()
    {
    }

    public static String generateHashDeviceUUID(String appKey, Context context)
    {
        String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty())
            androidId = UUID.randomUUID().toString();
        return hash(androidId, appKey);
    }

    public static String convertClientsOwnDeviceUuid(String clientsOwnDeviceUuid, String appKey)
    {
        return hash(clientsOwnDeviceUuid, appKey);
    }

    private static String hash(String id, String appKey)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((id + ":" + appKey).getBytes(StandardCharsets.UTF_8));
            return UUID.nameUUIDFromBytes(digest).toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
