/*
 * Raised by ScanSession once a scan is stopped, and thrown undeclared through sneakyThrow.
 */
package com.cyroza.engine.task.exception;

public final class ScanStoppedException extends EngineException {

    public ScanStoppedException(String message) {
        super(message);
    }
}
