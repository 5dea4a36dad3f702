/*
 * Routes log records to storage on a background worker and starts uploads. Each submitted record
 * becomes a ReportTask that appends it to the shared LogStorage. flush passes this reporter to
 * LogSender as the listener, so the upload summary comes back through onReport and is written to
 * the log like any other record.
 */
package com.cyroza.engine.report;

import com.cyroza.engine.report.app.AppRegistry;
import com.cyroza.engine.report.message.LogRecord;
import com.cyroza.engine.threadpool.ReusableThreadPool;

import java.util.concurrent.Executor;

public final class LogReporter implements LogListener {

    final LogStorage storage;
    private final Executor executor;
    private final LogSender sender;

    public LogReporter(LogStorage storage, ReporterConfig config) {
        sender = new LogSender(storage, config);
        this.storage = storage;
        executor = new ReusableThreadPool(1, 600000L, "logReporterThread-1");
        if (config.getAppName() != null) {
            String appName = config.getAppName();
            AppRegistry.getInstance().setAppName(appName);
        }
    }

    public void flush() {
        sender.send(this);
    }

    @Override
    public void onReport(LogRecord record) {
        submit(record);
    }

    public void submit(LogRecord record) {
        executor.execute(new ReportTask(this, record));
    }
}
