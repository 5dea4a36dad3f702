/*
 * Process-wide runtime settings behind synchronized static accessors, so every get sees the latest
 * set from any thread.
 */
package com.cyroza.engine.support;

/**
 * Shared flags guarded by the class lock; enabled starts true and language starts null.
 */
public final class RuntimeState {
    private static String language = null;
    private static boolean enabled = true;
    private static int statusCode;
    
    static {
        // Until setStatusCode runs, getStatusCode reports -404.
        statusCode = -404;
    }
    
    public static synchronized boolean isEnabled() {
        return enabled;
    }
    
    public static synchronized void setEnabled(boolean value) {
        enabled = value;
    }
    
    public static synchronized String getLanguage() {
        return language;
    }
    
    public static synchronized void setLanguage(String value) {
        language = value;
    }
    
    public static synchronized int getStatusCode() {
        return statusCode;
    }
    
    public static synchronized void setStatusCode(int status) {
        statusCode = status;
    }
}
