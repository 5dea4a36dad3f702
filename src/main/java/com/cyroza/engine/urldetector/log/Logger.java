/*
 * Holds one process-wide log reporter for the url module, built on the first init; flush and log
 * silently do nothing until init has run.
 */
package com.cyroza.engine.urldetector.log;

import com.cyroza.engine.report.DefaultReporterConfig;
import com.cyroza.engine.report.LogReporter;
import com.cyroza.engine.report.ReportBuilder;
import com.cyroza.engine.report.ReporterFactory;
import com.cyroza.engine.report.message.LogRecord;
import com.cyroza.engine.support.SdkModule;

public final class Logger {
    private static LogReporter logger;

    public static synchronized void init(SdkModule module) {
        DefaultReporterConfig build = new ReportBuilder(module).setDefaultTag("PROFILE_AVL_LOG").setLogTag("EXCEPTION_AVL_LOG").setAppName("com.cyroza.engine").build();
        // The config is built on every call, but only the first call creates the reporter, so
        // settings from later modules are ignored.
        if (logger == null) {
            logger = ReporterFactory.create(build);
        }
    }

    public static void flush() {
        if (logger != null) {
            logger.flush();
        }
    }

    public static void log(LogRecord log) {
        if (logger != null) {
            logger.submit(log);
        }
    }
}
