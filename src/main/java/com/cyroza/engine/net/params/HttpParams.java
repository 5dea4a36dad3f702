package com.cyroza.engine.net.params;

/**
 * Sets the usual values on BasicParams.
 */
public final class HttpParams {

    private static final int DEFAULT_TIMEOUT = 30000;

    /**
     * Starts from redirects followed and no option bits.
     */
    public static void init(BasicParams params) {
        params.setBooleanParameter(BasicParams.HANDLE_REDIRECTS, true);
        // Clears every option bit, including caching.
        params.setOptions(0);
    }

    /**
     * Milliseconds. A negative value reaching HttpURLConnection.setConnectTimeout throws
     * IllegalArgumentException.
     */
    public static void setConnectionTimeout(BasicParams params, int timeout) {
        params.setIntParameter(BasicParams.CONNECT_TIMEOUT, timeout);
    }

    public static void setSoTimeout(BasicParams params, int timeout) {
        params.setIntParameter(BasicParams.READ_TIMEOUT, timeout);
    }

    /**
     * Gives each timeout that is still unset the default of 30 seconds.
     */
    public static void applyDefaults(BasicParams params) {
        // Because of the <= 0 test, a timeout deliberately set to 0 or below is also replaced, so
        // 0 no longer means "no timeout" after this call.
        if (params.getIntParameter(BasicParams.CONNECT_TIMEOUT) <= 0) {
            setConnectionTimeout(params, DEFAULT_TIMEOUT);
        }
        if (params.getIntParameter(BasicParams.READ_TIMEOUT) <= 0) {
            setSoTimeout(params, DEFAULT_TIMEOUT);
        }
    }
}
