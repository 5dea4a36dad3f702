package com.cyroza.engine.report.error;

/**
 * A failed log upload, with the error code that the summary record carries.
 */
public final class ReportException extends Exception {

    /**
     * Null until setCode is called; the constructor does not set it.
     */
    private String code;

    public ReportException(String message) {
        super(message);
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }
}
