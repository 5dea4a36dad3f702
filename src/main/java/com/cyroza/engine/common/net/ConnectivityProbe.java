package com.cyroza.engine.common.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tells whether a URL answers within a timeout.
 */
public final class ConnectivityProbe {

    /**
     * True when the server sends any HTTP response within timeoutMs.
     */
    public static boolean isReachable(String url, int timeoutMs) throws MalformedURLException {
        // A malformed URL throws instead of returning false.
        URL target = new URL(url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // HEAD asks for the headers only, so no body is transferred.
            connection.setRequestMethod("HEAD");
            // Any status counts, even 404 or 500; only -1, for a reply that is not valid HTTP,
            // does not.
            return connection.getResponseCode() > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
