/*
 * Uploads one log file as a multipart POST and deletes it once the server answers 200. With a
 * non-empty tag, prepareBody first reads the file into memory and can swap a leading marker for
 * the encoded tag; with an empty tag the file itself is attached. Any other status becomes a
 * ReportException carrying the status and the body. Every throwable leaves upload unchanged
 * through sneakyThrow.
 */
package com.cyroza.engine.report;

import android.text.TextUtils;

import com.cyroza.engine.net.client.HttpClient;
import com.cyroza.engine.net.request.MultipartRequest;
import com.cyroza.engine.net.response.HttpResponse;
import com.cyroza.engine.net.response.HttpResponses;
import com.cyroza.engine.report.codec.LogCodec;
import com.cyroza.engine.report.error.ReportException;
import com.cyroza.engine.report.message.ErrorCodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class LogUploader {

    public static void upload(HttpClient client, String url, File logFile, String tag) throws IOException, ReportException {
        try {
            MultipartRequest request = new MultipartRequest(url);
            Map headers = new HashMap();
            headers.put("Connection", "Keep-Alive");
            headers.put("Charset", "UTF-8");
            headers.put("X-Log-Version", "1.1");
            headers.put("Content-Type", "multipart/form-data;boundary=******");
            Map fileMap = new HashMap();
            // If prepareBody fails it returns null, and the request is sent with no file part.
            if (TextUtils.isEmpty(tag)) {
                fileMap.put("file", logFile);
            } else {
                InputStream body = prepareBody(logFile, tag);
                if (body != null) {
                    fileMap.put("file", body);
                }
            }
            request.setHeaders(headers);
            request.setFiles(fileMap);
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusCode();
            // The body is read for every response but is only used in the error message.
            String responseText = HttpResponses.readBody(response);
            // Only 200 counts as success, so other 2xx codes also raise the exception.
            if (statusCode == 200) {
                if (logFile.exists()) {
                    logFile.delete();
                }
                return;
            }
            // For example, a 500 reply with body 'busy' gives the message 'response code is
            // 500busy', with no separator.
            String errorCode = ErrorCodes.concat("3", "0300");
            StringBuilder sb = new StringBuilder();
            sb.append("response code is ").append(statusCode).append(responseText);
            ReportException exception = new ReportException(sb.toString());
            exception.setCode(errorCode);
            throw exception;
        } catch (Throwable throwable) {
            // Rethrows the ReportException above, and any IO or runtime failure, as is, so callers
            // can catch them by type.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows the original throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // If the file starts with the 4-byte marker "0002", that marker is replaced by the encoded tag line.
    private static InputStream prepareBody(File logFile, String tag) {
        byte[] magic = new byte[4];
        magic[0] = 48;
        magic[1] = 48;
        magic[2] = 48;
        magic[3] = 50;
        ByteArrayOutputStream buffer = null;
        FileInputStream reader = null;
        try {
            buffer = new ByteArrayOutputStream();
            reader = new FileInputStream(logFile);
            byte[] header = new byte[4];
            // A short first read of fewer than 4 bytes (or -1 for an empty file) copies only what
            // was read.
            int readBytes = reader.read(header);
            // Only a full 4-byte match triggers the swap. The marker bytes are dropped and
            // replaced by the packed tag line.
            if (readBytes == 4 && hasMagic(magic, header)) {
                StringBuffer sb = new StringBuffer();
                String line = sb.append(tag).append("\n").toString();
                byte[] encoded = LogCodec.encode(line);
                byte[] packed = LogCodec.pack(encoded);
                buffer.write(packed);
            } else {
                buffer.write(header, 0, Math.max(readBytes, 0));
            }
            // Copies the rest of the file in reads of up to 5120 bytes. A 12000-byte file with a
            // matching marker copies the 11996 bytes after it, e.g. as 5120, 5120 and 1756.
            byte[] chunk = new byte[5120];
            int read;
            while ((read = reader.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            buffer.flush();
            byte[] content = buffer.toByteArray();
            // Holds the whole file in memory; the returned stream wraps that byte array.
            return new ByteArrayInputStream(content);
        } catch (Exception e) {
            // Any failure is printed and yields null.
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            closeQuietly(buffer);
        }
        return null;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares only the first four bytes of each array, so both arrays must have at least four.
     */
    private static boolean hasMagic(byte[] expectedMagic, byte[] actualMagic) {
        int i = 0;
        while (true) {
            if (i >= 4) {
                return true;
            }
            if (expectedMagic[i] != actualMagic[i]) {
                return false;
            }
            i++;
        }
    }
}
