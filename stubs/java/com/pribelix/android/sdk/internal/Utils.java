// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Collection;
import java.util.Comparator;

public final class Utils
{
    private Utils()
    {
    }

    /** Throws when the receiver is not declared. */
    public static boolean validateReceiverInManifest(Context context, Class<?> receiver) throws PackageManager.NameNotFoundException
    {
        return context.getPackageManager().getReceiverInfo(new ComponentName(context, receiver), 0) != null;
    }

    /** Throws when the service is not declared. */
    public static boolean validateServiceInManifest(Context context, Class<?> service) throws PackageManager.NameNotFoundException
    {
        return context.getPackageManager().getServiceInfo(new ComponentName(context, service), 0) != null;
    }

    /** Whether a receiver of the package takes the action. */
    public static boolean checkForReciver(Context context, String action, String packageName) throws PackageManager.NameNotFoundException
    {
        return !context.getPackageManager().queryBroadcastReceivers(new Intent(action).setPackage(packageName), 0).isEmpty();
    }

    /** The launcher activity's class name; throws when the app has none. */
    public static String getDefaultActivity(Context context) throws PackageManager.NameNotFoundException
    {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null)
            throw new PackageManager.NameNotFoundException("no launcher activity in " + context.getPackageName());
        return launch.getComponent().getClassName();
    }

    public static int getApplicationIcon(Context context)
    {
        return context.getApplicationInfo().icon;
    }

    public static PendingIntent createPendingIntent(Context context, String action, Class<?> receiver)
    {
        return createPendingIntent(context, action, receiver, null);
    }

    private static PendingIntent createPendingIntent(Context context, String action, Class<?> receiver, Bundle extras)
    {
        Intent intent = new Intent(context, receiver).setAction(action);
        if (extras != null)
            intent.putExtras(extras);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Broadcasts the action to the receiver once the delay has passed. */
    public static void delayExecution(Context context, String action, Class<?> receiver, long delayMillis, Bundle extras)
    {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, createPendingIntent(context, action, receiver, extras));
    }

    /** Broadcasts the action to the receiver every period. */
    public static void delayRepeatingExecution(Context context, String action, Class<?> receiver, long periodMillis, Bundle extras)
    {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + periodMillis, periodMillis,
                createPendingIntent(context, action, receiver, extras));
    }

    public static void unregisterDelayedExecution(Context context, String action, Class<?> receiver)
    {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(createPendingIntent(context, action, receiver));
    }

    public static <T> boolean collectionContains(Collection<T> collection, T item, Comparator<T> comparator)
    {
        for (T each : collection)
            if (comparator.compare(each, item) == 0)
                return true;
        return false;
    }
}
