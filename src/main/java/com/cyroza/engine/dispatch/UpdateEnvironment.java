/*
 * Queries the update flow needs before downloading: current versions, download URLs, the update
 * directory, network state and whether updates are allowed.
 */
package com.cyroza.engine.dispatch;

public interface UpdateEnvironment {

    String getEngineVersion();

    String getSigLibVersion();

    String buildSigLibPath(String identifier);

    String buildEngineConfigPath(String version);

    String getUpdateDir();

    boolean isNetworkAvailable();

    int getNetworkType();

    boolean isNewVersion();
}
