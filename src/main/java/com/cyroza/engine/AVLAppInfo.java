package com.cyroza.engine;

/**
 * <li>Engine scanning object encapsulation class
 *
 */
public interface AVLAppInfo {
    /**
     * Get the application installation package path
     *
     * @return installation package path
     */
    String getPath();

    /**
     * Get the application name
     *
     * @return application name
     */
    String getAppName();

    /**
     * Get the package name of the application
     *
     * @return package name
     */
    String getPackageName();

    /**
     * Get the virus score
     *
     * @return virus score
     */
    int getDangerLevel();

    /**
     * Get the virus label
     *
     * @return virus label
     */
    String getVirusName();
}
