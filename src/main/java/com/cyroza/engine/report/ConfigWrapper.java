/*
 * Wraps another ConfigReader so that a lookup with an empty key, or with no delegate, returns null
 * without reaching it. getLogUrl reads the "sdk.logUrl" key.
 */
package com.cyroza.engine.report;

import android.text.TextUtils;

import com.cyroza.engine.support.ConfigReader;

public final class ConfigWrapper implements ConfigReader {

    private final ConfigReader delegate;

    public ConfigWrapper(ConfigReader delegate) {
        this.delegate = delegate;
    }

    public String getLogUrl() {
        return get("sdk.logUrl");
    }

    @Override
    public String get(String key) {
        if (TextUtils.isEmpty(key) || delegate == null) {
            return null;
        }
        return delegate.get(key);
    }
}
