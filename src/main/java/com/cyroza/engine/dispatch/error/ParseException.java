package com.cyroza.engine.dispatch.error;

import com.cyroza.engine.report.codes.ErrorCodes;

public final class ParseException extends SdkException {

    public ParseException(String message) {
        super(message);
    }
    
    /**
     * Both variants pass "0300"; only the first argument differs.
     */
    public final void useFirstMessage() {
        message = ErrorCodes.format("1", "0300");
    }
    
    public final void useSecondMessage() {
        message = ErrorCodes.format("2", "0300");
    }
    
    public final String errorCode() {
        return message;
    }
}
