package com.cyroza.engine.dispatch;

/**
 * Version queries, URL building and environment checks used by update tasks.
 */
public interface UpdateEnvironment {

    String getEngineVersion3();

    String getSigLibVersion3();

    String buildSigLibPath(String identifier);

    String buildEngineConfigPath(String version);

    String getUpdateDir();

    boolean isPlatformSupported();

    int getPlatformCode();

    boolean isNewVersion();
}
