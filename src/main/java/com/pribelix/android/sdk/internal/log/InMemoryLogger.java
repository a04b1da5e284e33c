/*
 * Keeps recent log lines in static lists shared by all instances. Each level method builds a
 * LogContent through the private log method, which trims the buffer, appends the line, then
 * notifies every listener.
 */
package com.pribelix.android.sdk.internal.log;

import java.util.ArrayList;
import java.util.List;

public class InMemoryLogger implements CommonLogger {

    /**
     * Public and not final, so the limit can be changed at run time; each log call reads the
     * current value.
     */
    public static int MAX_LINES_BUFFER = 250;
    private static List<LogContent> logs = new ArrayList<>();
    private static List<LogListener> logListeners = new ArrayList<>();

    private void log(LogLevel level, String tag, String logContent) {
        log(level, tag, logContent, null);
    }

    private void log(LogLevel level, String tag, String logContent, Throwable throwable) {
        LogContent logLine = new LogContent(level, tag, logContent, throwable);

        // Drop the oldest line once the buffer is over its limit
        if (logs.size() > MAX_LINES_BUFFER) {
            logs.remove(0);
        }

        logs.add(logLine);

        // Listeners run synchronously on the calling thread, after the line is stored.
        for (LogListener logListener : logListeners) {
            logListener.onLog(logLine);
        }
    }

    @Override
    public void debug(String tag, String logContent) {
        log(LogLevel.DEBUG, tag, logContent);
    }

    @Override
    public void error(String tag, String logContent) {
        log(LogLevel.ERROR, tag, logContent);
    }

    @Override
    public void error(String tag, String logContent, Throwable throwable) {
        log(LogLevel.ERROR, tag, logContent, throwable);
    }

    @Override
    public void info(String tag, String logContent) {
        log(LogLevel.INFO, tag, logContent);
    }

    @Override
    public void verbose(String tag, String logContent) {
        log(LogLevel.VERBOSE, tag, logContent);
    }

    @Override
    public void warning(String tag, String logContent) {
        log(LogLevel.WARNING, tag, logContent);
    }
}
