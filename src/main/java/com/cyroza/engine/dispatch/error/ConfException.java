package com.cyroza.engine.dispatch.error;

/**
 * A key missing from an update descriptor; unchecked, callers catch it where they parse.
 */
public final class ConfException extends RuntimeException {

    /**
     * Unchecked, so methods that throw it need no throws clause.
     */
    public ConfException(String message) {
        super(message);
    }
}
