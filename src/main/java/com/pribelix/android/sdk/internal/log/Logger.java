/*
 * Fans each log call out to every registered CommonLogger under one fixed tag, with a public
 * static switch per level that mutes that level for all loggers. An AndroidLogger is registered
 * when the class loads, and further loggers can be added as instances or as classes created
 * through their no-argument constructor.
 */
package com.pribelix.android.sdk.internal.log;

import java.util.ArrayList;
import java.util.List;

public class Logger {

    private static final String TAG = "PribeLix-SDK";
    private static List<CommonLogger> loggers = new ArrayList<CommonLogger>();

    /**
     * These switches are checked on every call, so changing one takes effect for the next message.
     */
    public static boolean errorLogEnabled = true;
    public static boolean infoLogEnabled = true;
    public static boolean debugLogEnabled = true;
    public static boolean warningLogEnabled = true;
    public static boolean verboseLogEnabled = true;

    static {
        // Runs once on class load, so the default logger exists before any message is sent.
        registerLogger(AndroidLogger.class);
    }

    public static void registerLogger(CommonLogger logger){
        if(canAddLogger(logger.getClass())){
            loggers.add(logger);
        }
    }

    public static <T extends CommonLogger> void registerLogger(Class<T> commonLogger){
        if(canAddLogger(commonLogger)){
            try {
                // Requires an accessible no-argument constructor; if creation fails the stack
                // trace is printed and nothing is registered.
                loggers.add(commonLogger.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean canAddLogger(Class commonLogger){
        for(CommonLogger logger:loggers){
            // Rejects by throwing any class equal to or a subclass of a registered logger's class,
            // so this method never returns false.
            if(logger.getClass().isAssignableFrom(commonLogger)){
                throw new RuntimeException("Logger already registered.");
            }
        }
        return true;
    }

    public static void e(String message) {
        if (Logger.errorLogEnabled) {
            for (CommonLogger logger : loggers) {
                logger.error(TAG, message);
            }
        }
    }

    public static void e(String message, Throwable tr) {
        if (Logger.errorLogEnabled) {
            for (CommonLogger logger : loggers) {
                logger.error(TAG, message, tr);
            }
        }
    }

    public static void i(String message) {
        if (Logger.infoLogEnabled) {
            for (CommonLogger logger : loggers) {
                logger.info(TAG, message);
            }
        }
    }

    public static void d(String message) {
        if (Logger.debugLogEnabled) {
            for (CommonLogger logger : loggers) {
                logger.debug(TAG, message);
            }
        }
    }

    public static void w(String message) {
        if (Logger.warningLogEnabled) {
            for (CommonLogger logger : loggers) {
                logger.warning(TAG, message);
            }
        }
    }

    public static void v(String message) {
        if (Logger.verboseLogEnabled) {
            for (CommonLogger logger : loggers) {
                logger.verbose(TAG, message);
            }
        }
    }

}
