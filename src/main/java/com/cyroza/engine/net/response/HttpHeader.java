package com.cyroza.engine.net.response;

/**
 * One response header; the value is null for a header the response did not carry.
 */
public final class HttpHeader {

    /**
     * The name as the server sent it; HttpResponse.getHeaders matches it without regard to case.
     */
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }
}
