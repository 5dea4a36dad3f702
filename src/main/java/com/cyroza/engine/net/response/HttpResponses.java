package com.cyroza.engine.net.response;

import com.cyroza.engine.util.CharsetUtil;
import com.cyroza.engine.util.StringUtils;

import java.io.IOException;

/**
 * Reads a response body as text.
 */
public final class HttpResponses {

    /**
     * Decodes the whole body with the charset of its Content-Type (utf-8 when none) and releases
     * it; null when the response has no body.
     */
    public static String readBody(HttpResponse response) throws IOException {
        HttpResponseBody body = response.getBody();
        // A null stream still has a connection to release.
        if (body.getContent() == null) {
            body.release();
            return null;
        }
        String contentType = body.getContentType().getValue();
        // A missing Content-Type is passed on as an empty string, not null.
        String charset = StringUtils.extractCharset(contentType == null ? "" : contentType);
        try {
            return CharsetUtil.readText(body.getContent(), charset);
        } finally {
            // readText has already closed the stream; closing a Closeable twice has no effect.
            body.release();
        }
    }
}
