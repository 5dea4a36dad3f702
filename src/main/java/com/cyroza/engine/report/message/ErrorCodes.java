/*
 * Joins a prefix and a code into one string; a null part appends the text "null".
 */
package com.cyroza.engine.report.message;

public final class ErrorCodes {

    public static String concat(String prefix, String code) {
        StringBuffer sb = new StringBuffer();
        sb.append(prefix);
        sb.append(code);
        return sb.toString();
    }
}
