/*
 * An SDK error with no message whose code is always the fixed string -10000.
 */
package com.cyroza.engine.dispatch.error;

public final class UnknownException extends SdkException {

    public UnknownException() {
        super((String) null);
    }
    
    public final String errorCode() {
        return "-10000";
    }
}
