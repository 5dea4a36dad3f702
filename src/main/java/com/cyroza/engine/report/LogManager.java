/*
 * Acts as the static entry point. init builds one LogReporter from the SDK settings and sends a
 * first DefaultLogHandler record. report and flush forward to that reporter and do nothing until
 * init has run.
 */
package com.cyroza.engine.report;

import com.cyroza.engine.report.message.DefaultLogHandler;
import com.cyroza.engine.report.message.LogRecord;
import com.cyroza.engine.support.SdkModule;

public final class LogManager {

    private static LogReporter reporter;

    public static synchronized void init(SdkModule settings) {
        // Later calls keep the first reporter and ignore their settings.
        if (reporter != null) {
            return;
        }
        ReportBuilder builder = null;
        if (settings != null) {
            builder = new ReportBuilder(settings);
            // appendLog writes to files named with PROFILE_AVL_LOG, while EXCEPTION_AVL_LOG marks
            // the files that listings and uploads treat separately.
            builder.setDefaultTag("PROFILE_AVL_LOG")
                .setLogTag("EXCEPTION_AVL_LOG")
                .setAppName("com.cyroza.engine")
                .useDefaultMaxLogFiles()
                .setFileQuota(new DailyByteQuota())
                .useDefaultFlags();
        }
        reporter = ReporterFactory.create(builder.build());
        LogManager.report(new DefaultLogHandler());
    }

    public static void flush() {
        if (reporter == null) {
            return;
        }
        reporter.flush();
    }

    public static void report(LogRecord record) {
        if (reporter == null) {
            return;
        }
        reporter.submit(record);
    }
}
