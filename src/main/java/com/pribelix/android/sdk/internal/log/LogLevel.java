/*
 * Lists the log severities from ERROR at 0 to VERBOSE at 4, each with a one-letter abbreviation,
 * and maps stored integers back to them.
 */
package com.pribelix.android.sdk.internal.log;

public enum LogLevel {

	ERROR(0, "E"),
	WARNING(1, "W"),
	INFO(2, "I"),
	DEBUG(3, "D"),
	VERBOSE(4, "V");

	int level;
	String abbreviation;
	
	LogLevel(int level, String abbreviation) {
		this.level = level;
		this.abbreviation = abbreviation;
	}

	public int getInt() {
		return level;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

    /**
     * Any value outside 0 to 3, such as -1 or 9, falls through to VERBOSE.
     */
    public static LogLevel logLevelFromInt(int level) {
        LogLevel logLevel;
        switch(level){
            case 0:
                logLevel = ERROR;
                break;
            case 1:
                logLevel = WARNING;
                break;
            case 2:
                logLevel = INFO;
                break;
            case 3:
                logLevel = DEBUG;
                break;
            case 4:
            default:
                logLevel = VERBOSE;
                break;
        }


        return logLevel;
    }
}
