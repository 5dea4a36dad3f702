package com.cyroza.engine.report.message;

/**
 * String helpers for building error codes.
 */
public final class ErrorCodes {

    public static String concat(String str1, String str2) {
        // StringBuffer writes null as "null", e.g. concat(null, "x") gives "nullx".
        StringBuffer sb = new StringBuffer();
        sb.append(str1);
        sb.append(str2);
        String str = sb.toString();
        return str;
    }
}
