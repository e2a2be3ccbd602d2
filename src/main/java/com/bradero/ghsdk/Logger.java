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
        Log.d(_tag, _prefix(tag) + message);
        _native(LEVEL_DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(_tag, _prefix(tag) + message);
        _native(LEVEL_INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(_tag, _prefix(tag) + message);
        _native(LEVEL_WARN, tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(_tag, _prefix(tag) + message);
        _native(LEVEL_ERROR, tag, message);
    }

    public static void error(String tag, Exception exception) {
        error(tag, Log.getStackTraceString(exception));
    }

    private static String _prefix(String tag) {
        return "[" + tag + "] ";
    }

    private static void _native(int level, String tag, String message) {
        if (level >= BradeRoSdkLib.LoggerGetLogLevel()) {
            BradeRoSdkLib.LoggerLog(level, tag, message);
        }
    }
}
