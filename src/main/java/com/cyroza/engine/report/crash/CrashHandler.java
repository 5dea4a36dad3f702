/*
 * Installs itself as the process-wide default uncaught exception handler when constructed, keeping
 * the handler that was there before. On a crash it records the time and the full printed stack
 * trace in an ErrorRecord and hands it to LogManager.report, then forwards the same thread and
 * exception to the earlier handler. The single instance is created lazily through
 * CrashHandlerHolder.
 */
package com.cyroza.engine.report.crash;

import android.text.TextUtils;

import com.cyroza.engine.report.LogManager;
import com.cyroza.engine.report.message.ErrorRecord;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;

public final class CrashHandler implements UncaughtExceptionHandler {

    private String keyword;

    private final UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        // Captured before replacing it, so the earlier handler still runs after each report.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        UncaughtExceptionHandler handler = this;
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public final static CrashHandler getInstance() {
        return CrashHandlerHolder.INSTANCE;
    }

    /**
     * Synchronized setter; an equal non-null value leaves the field untouched.
     */
    public final synchronized void setKeyword(String str) {
        if (this.keyword != null && str != null && str.equals(this.keyword)) {
            return;
        }
        this.keyword = str;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        ErrorRecord item = new ErrorRecord();
        item.setTimestamp(System.currentTimeMillis());
        Throwable t = th;
        StringWriter strWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(strWriter);
        t.printStackTrace(printWriter);
        printWriter.close();
        String str = strWriter.toString();
        item.setStackTrace(str);
        if (!TextUtils.isEmpty(str) && this.keyword != null) {
            str.contains(this.keyword);
        }
        // Reported before delegating, so the record is handed off before the earlier handler runs.
        LogManager.report(item);
        this.defaultHandler.uncaughtException(thread, th);
    }
}
