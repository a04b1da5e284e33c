// Stand-in for androidx.core (served only as an .aar): over the framework's NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat
{
    private final NotificationManager mManager;

    private NotificationManagerCompat(Context context)
    {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context)
    {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled()
    {
        return mManager.areNotificationsEnabled();
    }
}
