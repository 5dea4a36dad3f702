/*
 * Reads settings through an optional wrapped reader, and exposes the channel value stored under
 * the key "url.channel".
 */
package com.cyroza.engine.urldetector;

import android.text.TextUtils;

import com.cyroza.engine.support.ConfigReader;

public final class ChannelConfig implements ConfigReader {
    private final ConfigReader delegate;

    public ChannelConfig(ConfigReader reader) {
        this.delegate = reader;
    }

    public final String getChannel() {
        return get("url.channel");
    }

    @Override
    public final String get(String key) {
        // A null or empty key, or a missing wrapped reader, yields null without consulting the
        // delegate.
        return TextUtils.isEmpty(key) ? null : this.delegate == null ? null : this.delegate.get(key);
    }
}
