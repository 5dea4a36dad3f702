/*
 * Gzip-compresses a byte array in memory and returns the compressed bytes. Null or empty input is
 * returned as is, and after an IOException whatever bytes were written so far are returned.
 */
package com.cyroza.engine.report.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

final class GzipUtils {

    public static byte[] compress(byte[] data) {
        if (data == null || data.length == 0) {
            return data;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(baos);
            gzip.write(data);
            // close() finishes the stream and writes the gzip trailer, so baos holds a complete
            // archive only after it.
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] compressed = baos.toByteArray();
        return compressed;
    }
}
