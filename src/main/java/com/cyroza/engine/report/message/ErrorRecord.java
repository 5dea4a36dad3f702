package com.cyroza.engine.report.message;

import android.text.TextUtils;
import android.util.Base64;

import com.cyroza.engine.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

/**
 * Crash record serialized as "#EXCEPTION;<seconds>;<tag>;<payload>".
 */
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

    public final void setTag(String str) {
        this.tag = str;
    }

    public final void setThrowable(Throwable th) {
        Throwable t = th;
        StringWriter strWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(strWriter);
        t.printStackTrace(printWriter);
        printWriter.close();
        String str = strWriter.toString();
        this.stackTrace = str;
    }

    public final void setStackTrace(String str) {
        this.stackTrace = str;
    }

    @Override
    public final String toString() {
        String str = stackTrace;
        // An empty or null trace skips compression and goes straight to sanitizing.
        if (!TextUtils.isEmpty(str)) {
            byte[] gzipCompress = GzipUtils.compress(str.getBytes(Charset.defaultCharset()));
            if (gzipCompress == null) {
                str = null;
            } else {
                byte[] compressedBytes = gzipCompress;
                // Base64 flag 2 is NO_WRAP, so the payload has no line breaks and no ';' to split
                // the record.
                int flags = 2;
                String encode = Base64.encodeToString(compressedBytes, flags);
                str = encode;
            }
        }
        String str2 = StringUtils.sanitizeString(str);

        StringBuffer sb = new StringBuffer();
        StringBuffer stringBuffer = sb.append("#EXCEPTION");
        stringBuffer.append(';');
        // Milliseconds truncated to seconds, e.g. 1999 gives 1.
        stringBuffer.append(timestamp / 1000);
        stringBuffer.append(';');
        stringBuffer.append(StringUtils.sanitizeString(tag));
        stringBuffer.append(';');
        stringBuffer.append(str2);
        return sb.toString();
    }
}
