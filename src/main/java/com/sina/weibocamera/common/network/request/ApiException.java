/*
 * Unchecked exception carrying the ErrorCode that the subscribers' error toasts work from.
 */
package com.sina.weibocamera.common.network.request;

public class ApiException extends RuntimeException {

    public ErrorCode error;

    public ApiException(ErrorCode error) {
        super(error.message);
        this.error = error;
    }

    public ApiException(int code, String msg) {
        super(msg);
        // Codes with no constant become UNKNOWN; msg still becomes getMessage(), while
        // error.message holds the constant's text unless fromCode replaced it.
        this.error = ErrorCode.fromCode(code, msg);
    }

    @Override
    public String toString() {
        return "Api code:" + error.code + " message:" + error.message;
    }
}
