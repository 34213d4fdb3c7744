package com.sina.weibocamera.exception;

/**
 * Error of an API call or of reading its JSON answer.
 */
public class ApiException extends JsonInitException {

    public ApiException() {
        super(null);
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    public ApiException(Throwable cause) {
        super(cause == null ? null : cause.toString());
        initCause(cause);
    }
}
