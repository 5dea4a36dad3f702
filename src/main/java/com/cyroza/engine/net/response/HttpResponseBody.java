package com.cyroza.engine.net.response;

import com.cyroza.engine.util.CharsetUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The open body of a response; release() closes it and the connection.
 */
public final class HttpResponseBody {

    private final InputStream content;
    private final HttpURLConnection connection;

    public HttpResponseBody(InputStream content, HttpURLConnection connection) {
        this.content = content;
        this.connection = connection;
    }

    /**
     * Null when a 4xx or 5xx response carried no error data; HttpResponses.readBody checks for
     * this.
     */
    public final InputStream getContent() {
        return content;
    }

    public final HttpHeader getContentEncoding() {
        return new HttpHeader("Content-Encoding", connection.getContentEncoding());
    }

    public final HttpHeader getContentType() {
        return new HttpHeader("Content-Type", connection.getContentType());
    }

    public final void release() {
        // closeQuietly accepts null content, so release also works on a body with no stream.
        CharsetUtil.closeQuietly(content);
        connection.disconnect();
    }
}
