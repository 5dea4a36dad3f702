package com.cyroza.engine.report.message;

/**
 * Base of all report lines; serialize() yields one ';'-separated record.
 */
public abstract class LogRecord {

    public abstract String serialize();

    protected static String hexTimestamp() {
        // Milliseconds rounded to whole seconds in hex, e.g. 255500 ms gives 255.5 s, rounds to
        // 256 and yields "100". A double, as a float is off by up to a minute at today's times.
        double seconds = (double) System.currentTimeMillis() / 1000.0d;
        return Long.toHexString(Math.round(seconds));
    }
}
