/*
 * Runs on the reporter's worker and appends one record's serialized text to the reporter's
 * LogStorage; null records are skipped.
 */
package com.cyroza.engine.report;

import com.cyroza.engine.report.message.LogRecord;

final class ReportTask implements Runnable {

    final LogReporter reporter;
    private final LogRecord record;

    public ReportTask(LogReporter reporter, LogRecord record) {
        this.reporter = reporter;
        this.record = record;
    }

    @Override
    public void run() {
        if (record == null) {
            return;
        }
        reporter.storage.appendLog(record.serialize());
    }
}
