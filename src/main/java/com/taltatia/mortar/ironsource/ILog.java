/*
 * Logging sink taking a pattern with {0}-style placeholders and arguments.
 */
package com.taltatia.mortar.ironsource;

public interface ILog {
    void Log(String pattern, Object... args);
}
