/*
 * Holds the SDK key and version as static strings behind the class lock; both start as empty
 * strings until set.
 */
package com.cyroza.engine.support;

public final class SdkCredentials {
    private static String version = "";
    private static String key = "";
    
    public static synchronized String getKey() {
        return key;
    }
    
    /**
     * Accepts any value, including null, which getKey then returns.
     */
    public static synchronized void setKey(String sdkKey) {
        key = sdkKey;
    }
    
    public static synchronized String getVersion() {
        return version;
    }
    
    public static synchronized void setVersion(String sdkVersion) {
        version = sdkVersion;
    }
}
