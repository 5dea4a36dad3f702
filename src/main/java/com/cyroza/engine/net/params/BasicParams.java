package com.cyroza.engine.net.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Named settings of one HTTP client: timeouts in milliseconds, the redirect switch and option bits.
 */
public final class BasicParams {

    public static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";
    public static final String READ_TIMEOUT = "READ_TIMEOUT";
    public static final String HANDLE_REDIRECTS = "http.protocol.handle-redirects";
    /**
     * Option bit that lets the client answer from the HTTP cache.
     */
    public static final int OPTION_USE_CACHES = 1;

    /**
     * Ints and booleans share one map. An int getter on a Boolean entry returns 0, and a boolean
     * getter on an Integer entry returns its default.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();
    /**
     * A bit set; ApacheHttpClient reads only OPTION_USE_CACHES (1).
     */
    private int options;

    public final void setIntParameter(String name, int value) {
        values.put(name, Integer.valueOf(value));
    }

    /**
     * 0 when unset.
     */
    public final int getIntParameter(String name) {
        Object value = values.get(name);
        return value instanceof Integer ? ((Integer) value).intValue() : 0;
    }

    public final void setBooleanParameter(String name, boolean value) {
        values.put(name, Boolean.valueOf(value));
    }

    public final boolean getBooleanParameter(String name, boolean defaultValue) {
        Object value = values.get(name);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : defaultValue;
    }

    public final void setOptions(int options) {
        // Replaces every bit at once; it does not OR the new bits into the old ones.
        this.options = options;
    }

    public final int getOptions() {
        return options;
    }
}
