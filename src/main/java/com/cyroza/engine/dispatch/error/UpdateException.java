/*
 * An SDK error whose code starts unset until one of two setters fills it from ErrorCodes.concat;
 * errorCode then returns that value.
 */
package com.cyroza.engine.dispatch.error;

import com.cyroza.engine.report.message.ErrorCodes;

public final class UpdateException extends SdkException {

    public UpdateException(String message) {
        super(message);
    }
    
    public final void useFirstMessage() {
        message = ErrorCodes.concat("1", "0701");
    }
    
    public final void useSecondMessage() {
        message = ErrorCodes.concat("2", "0702");
    }
    
    /**
     * Returns null if neither useFirstMessage nor useSecondMessage has run yet.
     */
    public final String errorCode() {
        return message;
    }
}
