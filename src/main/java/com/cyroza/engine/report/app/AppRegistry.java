package com.cyroza.engine.report.app;

/**
 * Holds the name under which the reporters log.
 */
public final class AppRegistry {

    /**
     * Created eagerly when the class loads, so there is exactly one instance.
     */
    private static final AppRegistry INSTANCE = new AppRegistry();
    /**
     * Volatile, so a name set on one thread is seen by reporters on other threads.
     */
    private volatile String appName;

    public static AppRegistry getInstance() {
        return INSTANCE;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }
}
