package com.cyroza.engine.net.client;

import com.cyroza.engine.net.params.BasicParams;
import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.request.MultipartRequest;
import com.cyroza.engine.net.response.HttpResponse;
import com.cyroza.engine.net.response.HttpResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HttpClient over HttpURLConnection, configured by BasicParams.
 */
public final class ApacheHttpClient implements HttpClient {

    private final BasicParams params;

    public ApacheHttpClient() {
        // With empty params both timeouts read 0, which HttpURLConnection takes as no timeout.
        // Redirects are followed and caches are off.
        this(new BasicParams());
    }

    public ApacheHttpClient(BasicParams params) {
        this.params = params;
    }

    @Override
    public final HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(params.getIntParameter(BasicParams.CONNECT_TIMEOUT));
        connection.setReadTimeout(params.getIntParameter(BasicParams.READ_TIMEOUT));
        // Redirects are followed when the parameter was never set.
        connection.setInstanceFollowRedirects(params.getBooleanParameter(BasicParams.HANDLE_REDIRECTS, true));
        // Only the OPTION_USE_CACHES bit is read; all other bits are ignored.
        connection.setUseCaches((params.getOptions() & BasicParams.OPTION_USE_CACHES) != 0);
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Only a MultipartRequest gets POST and a body; every other request stays a GET.
        if (request instanceof MultipartRequest) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                ((MultipartRequest) request).writeBody(out);
            } finally {
                // The body is closed before getResponseCode sends the request and reads the reply.
                out.close();
            }
        }
        int status = connection.getResponseCode();
        // For 4xx and 5xx, getInputStream would throw, so the error stream is used instead; it can
        // be null.
        InputStream content = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        // The body is left open, and the caller must release it to close the stream and the
        // connection.
        return new HttpResponse(status, connection.getHeaderFields(), new HttpResponseBody(content, connection));
    }
}
