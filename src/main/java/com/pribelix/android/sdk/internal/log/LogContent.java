/*
 * Holds one log entry and stamps it with the time it was constructed; toString renders it as
 * timestamp, level/tag and message.
 */
package com.pribelix.android.sdk.internal.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogContent {

    public LogLevel level;
    public Throwable throwable;
    public String message;
    public String tag;
    public Date date;

    LogContent(LogLevel level, String tag, String message, Throwable throwable) {
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
        this.date = new Date();
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the output independent of the device's default locale; the
        // throwable is not part of the text.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

        return df.format(date) + "  " + level.name() + "/" + tag + ": " + message;
    }
}
