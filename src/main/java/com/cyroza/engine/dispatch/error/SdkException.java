/*
 * Base for the SDK's checked errors, each of which reports a code through errorCode.
 */
package com.cyroza.engine.dispatch.error;

public abstract class SdkException extends Exception {
    /**
     * Separate from the Throwable message passed to super; it starts null, so getMessage and this
     * field can differ.
     */
    protected String message;
    
    public SdkException(String message) {
        super(message);
    }
    
    public SdkException(Throwable cause) {
        super(cause);
    }
    
    public abstract String errorCode();
}
