/*
 * Builds a LogReporter over a new LogStorage for the given settings.
 */
package com.cyroza.engine.report;

public final class ReporterFactory {

    public static LogReporter create(ReporterConfig config) {
        LogStorage storage = new LogStorage(config);
        return new LogReporter(storage, config);
    }
}
