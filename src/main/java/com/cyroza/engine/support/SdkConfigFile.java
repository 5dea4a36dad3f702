package com.cyroza.engine.support;

import android.text.TextUtils;

import com.cyroza.engine.util.PropertyFileReader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class SdkConfigFile implements ConfigReader {
    private final String filePath;
    private final Map properties;
    
    /**
     * Adds a separator only when configPath lacks a trailing one, so the file path never has a
     * doubled separator.
     */
    public SdkConfigFile(String configPath) {
        if (configPath.endsWith(File.separator)) {
            filePath = configPath + "sdk.conf";
        } else {
            filePath = configPath + File.separator + "sdk.conf";
        }
        properties = new HashMap();
    }

    /**
     * An empty map counts as not loaded, so an empty file is read again on every get.
     */
    private synchronized boolean isLoaded() {
        return !this.properties.isEmpty();
    }

    private synchronized boolean load() {
        if (TextUtils.isEmpty(this.filePath))
            return false;
        // Cleared first so a failed read leaves no stale keys.
        this.properties.clear();
        Map<String, String> propertyMap = PropertyFileReader.read(this.filePath);
        if (propertyMap != null) {
            this.properties.putAll(propertyMap);
            return true;
        }
        return false;
    }

    public final boolean reload() {
    	return load();
    }

    /**
     * Loads lazily; returns null for absent keys or when the file cannot be read. Synchronized
     * like load, so a reload on another thread is never read halfway.
     */
    public final synchronized String get(String key) {
        if (!(isLoaded())) {
        	load();
        }
        return (String) properties.get(key);
    }
}
