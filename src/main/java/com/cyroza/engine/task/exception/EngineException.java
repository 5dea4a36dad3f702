/*
 * Checked base exception for engine errors, extended by ScanStoppedException.
 */
package com.cyroza.engine.task.exception;

public class EngineException extends Exception {

    public EngineException(String message) {
        super(message);
    }
}
