package com.bradero.ghsdk;

import android.util.Log;

/**
 * Logs to android's log under the SDK's tag, with the caller's tag as a prefix, and hands each
 * message at or above the native log level to the native logger.
 */
public class Logger {
    private static final String _tag = "GHSDK";

    private static final int LEVEL_DEBUG = 0;
    private static final int LEVEL_INFO = 1;
    private static final int LEVEL_WARN = 2;
    private static final int LEVEL_ERROR = 3;

    public static void debug(String tag, String message) {
        _log(Log.DEBUG, LEVEL_DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        _log(Log.INFO, LEVEL_INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        _log(Log.WARN, LEVEL_WARN, tag, message);
    }

    public static void error(String tag, String message) {
        _log(Log.ERROR, LEVEL_ERROR, tag, message);
    }

    public static void error(String tag, Exception exception) {
        error(tag, Log.getStackTraceString(exception));
    }

    private static void _log(int priority, int level, String tag, String message) {
        Log.println(priority, _tag, "[" + tag + "] " + message);
        if (level >= BradeRoSdkLib.LoggerGetLogLevel()) {
            BradeRoSdkLib.LoggerLog(level, tag, message);
        }
    }
}
