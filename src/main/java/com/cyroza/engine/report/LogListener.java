/*
 * Declares one callback that receives a single LogRecord to report.
 */
package com.cyroza.engine.report;

import com.cyroza.engine.report.message.LogRecord;

public interface LogListener {

    void onReport(LogRecord logRecord);
}
