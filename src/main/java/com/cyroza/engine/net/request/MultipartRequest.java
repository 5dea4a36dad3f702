package com.cyroza.engine.net.request;

import com.cyroza.engine.util.CharsetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * A multipart/form-data POST whose parts are files, given as a File or an InputStream. The boundary
 * is the one the Content-Type header names: "******".
 */
public final class MultipartRequest extends HttpRequest {

    /**
     * Must match the boundary named in the Content-Type header; changing one means changing the
     * other.
     */
    private static final String BOUNDARY = "******";
    private Map<String, Object> files;

    public MultipartRequest(String url) {
        super(url);
    }

    public final void setFiles(Map<String, Object> files) {
        this.files = files;
    }

    public final void writeBody(OutputStream out) throws IOException {
        if (files != null) {
            // Parts are written in the map's iteration order.
            for (Map.Entry<String, Object> part : files.entrySet()) {
                Object value = part.getValue();
                // A stream has no name of its own, so its map key serves as the filename.
                String fileName = value instanceof File ? ((File) value).getName() : part.getKey();
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                // A value that is neither a File nor an InputStream fails here with
                // ClassCastException.
                InputStream in = value instanceof File ? new FileInputStream((File) value) : (InputStream) value;
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Every part's stream is closed after it is copied, including streams the
                    // caller passed in.
                    CharsetUtil.closeQuietly(in);
                }
                // A CRLF ends the part data before the next boundary line.
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        // The closing delimiter is written even when there are no parts, giving a body of just
        // this line.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }
}
