package com.cyroza.engine.net.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Status, headers and body of one response.
 */
public final class HttpResponse {

    private final int statusCode;
    private final List<HttpHeader> headers = new ArrayList<HttpHeader>();
    private final HttpResponseBody body;

    public HttpResponse(int statusCode, Map<String, List<String>> headerFields, HttpResponseBody body) {
        this.statusCode = statusCode;
        this.body = body;
        // A header with several values becomes one HttpHeader per value.
        for (Map.Entry<String, List<String>> field : headerFields.entrySet()) {
            // HttpURLConnection lists the status line under a null name.
            if (field.getKey() == null) {
                continue;
            }
            for (String value : field.getValue()) {
                headers.add(new HttpHeader(field.getKey(), value));
            }
        }
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final HttpResponseBody getBody() {
        return body;
    }

    public final List<HttpHeader> getAllHeaders() {
        // Returns the live list, so changes made through it show up in getHeaders too.
        return headers;
    }

    /**
     * Headers with the given name, compared without regard to case.
     */
    public final List<HttpHeader> getHeaders(String name) {
        // Returns an empty list, never null, when nothing matches.
        List<HttpHeader> matches = new ArrayList<HttpHeader>();
        for (HttpHeader header : headers) {
            // A null name matches nothing, because equalsIgnoreCase(null) is false.
            if (header.getName().equalsIgnoreCase(name)) {
                matches.add(header);
            }
        }
        return matches;
    }
}
