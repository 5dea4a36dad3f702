/*
 * An SDK error built from a message or a wrapped cause; one of two setters fills its code from
 * ErrorCodes.concat.
 */
package com.cyroza.engine.dispatch.error;

import com.cyroza.engine.report.message.ErrorCodes;

public final class TimeoutException extends SdkException {

    public TimeoutException(String message) {
        super(message);
    }
    
    public TimeoutException(Throwable cause) {
        super(cause);
    }
    
    public final void useFirstMessage() {
        message = ErrorCodes.concat("1", "0401");
    }
    
    public final void useSecondMessage() {
        message = ErrorCodes.concat("2", "0402");
    }
    
    /**
     * Returns null if neither setter has run, including when the error was built from a cause.
     */
    public final String errorCode() {
        return message;
    }
}
