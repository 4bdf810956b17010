/*
 * Checked exception that keeps a numeric error code next to the message it passes to Exception, so
 * a caller can branch on getErrorCode.
 */
package com.melreza.webservice.sdk.exception;

/**
 * SDK error carrying an error code with its message.
 */
public class ErrorHandleException extends Exception {
    private final int errorCode;

    public ErrorHandleException(int errorCode, String errMsg) {
        super(errMsg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
