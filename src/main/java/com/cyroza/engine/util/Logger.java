package com.cyroza.engine.util;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log output over android.util.Log; nothing is written until AVLDebug.setLogEnable(true).
 */
public final class Logger {

    private static final String TAG = "AVLSDK";
    /**
     * Volatile so a call to setEnabled on one thread is seen by logging on any other.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String format, Object... args) {
        print(Log.DEBUG, format, args);
    }

    public static void info(String format, Object... args) {
        print(Log.INFO, format, args);
    }

    public static void log(String format, Object... args) {
        print(Log.VERBOSE, format, args);
    }

    public static void warn(String format, Object... args) {
        print(Log.WARN, format, args);
    }

    public static void error(String format, Object... args) {
        print(Log.ERROR, format, args);
    }

    // Arguments beyond the format's placeholders, such as a trailing exception, are left out.
    private static void print(int priority, String format, Object... args) {
        // Disabled logging and a null format both write nothing.
        if (!enabled || format == null) {
            return;
        }
        String message = format;
        if (args != null && args.length > 0) {
            try {
                // Locale.US keeps numbers in the same form whatever the device language.
                message = String.format(Locale.US, format, args);
            } catch (RuntimeException e) {
                message = format;
            }
        }
        Log.println(priority, TAG, message);
    }
}
