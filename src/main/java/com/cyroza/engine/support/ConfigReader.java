/*
 * Contract for reading one named configuration value as a string.
 */
package com.cyroza.engine.support;

public abstract interface ConfigReader {
    public abstract String get(String name);
}
