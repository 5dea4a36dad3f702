package com.cyroza.engine.security;

/**
 * Scan limits for the native engine; -1 leaves a limit unset.
 */
public interface DetectionConfig {

    /**
     * Units for the size and time limits are whatever the native engine uses; this interface fixes
     * none.
     */
    int getMaxCheckFile();

    int getMaxExtractDeep();

    int getMaxFileSize();

    int getDexMaxCount();

    int getDexMaxDepth();

    int getDexMaxSize();

    int getDexMaxTime();
}
