package com.cyroza.engine.net.request;

import java.util.Map;

/**
 * A GET request: URL and headers.
 */
public class HttpRequest {

    private final String url;
    /**
     * Null until set; ApacheHttpClient then adds no request headers.
     */
    private Map<String, String> headers;

    public HttpRequest(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Keeps the caller's map itself, so later changes to it reach the request.
     */
    public final void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
