// Stand-in for the support-v4 library (served only as an .aar): NotificationCompat over the framework's
// Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat
{
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;

    public static class BigPictureStyle
    {
        final Notification.BigPictureStyle mStyle = new Notification.BigPictureStyle();

        public BigPictureStyle setBigContentTitle(CharSequence title)
        {
            mStyle.setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text)
        {
            mStyle.setSummaryText(text);
            return this;
        }

        public BigPictureStyle bigPicture(android.graphics.Bitmap picture)
        {
            mStyle.bigPicture(picture);
            return this;
        }
    }

    public static class Builder
    {
        private final Notification.Builder mBuilder;

        public Builder(Context context)
        {
            mBuilder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon)
        {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setWhen(long when)
        {
            mBuilder.setWhen(when);
            return this;
        }

        public Builder setContentTitle(CharSequence title)
        {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text)
        {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent)
        {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel)
        {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setPriority(int priority)
        {
            mBuilder.setPriority(priority);
            return this;
        }

        public Builder setColor(int color)
        {
            mBuilder.setColor(color);
            return this;
        }

        public Builder setDefaults(int defaults)
        {
            mBuilder.setDefaults(defaults);
            return this;
        }

        public Builder setSound(android.net.Uri sound)
        {
            mBuilder.setSound(sound);
            return this;
        }

        public Builder setStyle(BigPictureStyle style)
        {
            mBuilder.setStyle(style.mStyle);
            return this;
        }

        public Notification build()
        {
            return mBuilder.build();
        }
    }
}
