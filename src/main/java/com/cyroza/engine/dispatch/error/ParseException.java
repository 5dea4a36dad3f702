/*
 * An SDK error whose code starts unset until one of two setters fills it from ErrorCodes.concat;
 * errorCode then returns that value.
 */
package com.cyroza.engine.dispatch.error;

import com.cyroza.engine.report.message.ErrorCodes;

public final class ParseException extends SdkException {

    public ParseException(String message) {
        super(message);
    }
    
    public final void useFirstMessage() {
        message = ErrorCodes.concat("1", "0300");
    }
    
    /**
     * Differs from useFirstMessage only in the first argument; both pass the same second part.
     */
    public final void useSecondMessage() {
        message = ErrorCodes.concat("2", "0300");
    }
    
    public final String errorCode() {
        return message;
    }
}
