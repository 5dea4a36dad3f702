/*
 * Receives log hand-offs from the update flow: flush buffered logs and save one record.
 */
package com.cyroza.engine.dispatch;

import com.cyroza.engine.report.message.LogRecord;

public interface UpdateObserver {

    void flushLogs();

    void saveReport(LogRecord record);
}
