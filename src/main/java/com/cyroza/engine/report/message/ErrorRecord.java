/*
 * Holds an error report and renders it as "#EXCEPTION;seconds;tag;payload", where the payload is
 * the stack trace gzip-compressed and then Base64-encoded. The trace arrives either as ready text
 * or is printed from a Throwable.
 */
package com.cyroza.engine.report.message;

import android.text.TextUtils;
import android.util.Base64;

import com.cyroza.engine.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

public final class ErrorRecord extends LogRecord {

    private long timestamp;
    private String tag;
    private String stackTrace;

    @Override
    public final String serialize() {
        return this.toString();
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Stores the full printed trace, including any causes, as text; this replaces a value set
     * earlier through setStackTrace.
     */
    public final void setThrowable(Throwable th) {
        StringWriter strWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(strWriter);
        th.printStackTrace(printWriter);
        printWriter.close();
        this.stackTrace = strWriter.toString();
    }

    public final void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    @Override
    public final String toString() {
        String str = stackTrace;
        if (!TextUtils.isEmpty(str)) {
            // An empty or null trace skips compression and reaches sanitizeString unchanged; the
            // trace bytes use the platform default charset.
            byte[] gzipCompress = GzipUtils.compress(str.getBytes(Charset.defaultCharset()));
            if (gzipCompress == null) {
                str = null;
            } else {
                // NO_WRAP, so the payload has no line breaks and no ';' to split the record.
                str = Base64.encodeToString(gzipCompress, Base64.NO_WRAP);
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append("#EXCEPTION");
        sb.append(';');
        // Milliseconds are truncated to whole seconds, e.g. 1500 gives 1.
        sb.append(timestamp / 1000);
        sb.append(';');
        sb.append(StringUtils.sanitizeString(tag));
        sb.append(';');
        sb.append(StringUtils.sanitizeString(str));
        return sb.toString();
    }
}
