package com.cyroza.engine.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers: close without throwing, read a stream as text, write bytes to a file.
 */
public final class CharsetUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Failures are printed, not thrown, so a finally block can call this without hiding an
            // earlier exception.
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream to its end, decodes it with the charset and closes it.
     */
    public static String readText(InputStream in, String charset) throws IOException {
        try {
            // The whole stream is held in memory, with no size limit.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException.
            return out.toString(charset);
        } finally {
            closeQuietly(in);
        }
    }

    public static void writeBytes(byte[] data, File file, boolean append) throws IOException {
        File parent = file.getParentFile();
        // If mkdirs fails, the FileOutputStream below throws FileNotFoundException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // With append false, an existing file is truncated first.
        FileOutputStream out = new FileOutputStream(file, append);
        try {
            out.write(data);
        } finally {
            closeQuietly(out);
        }
    }
}
