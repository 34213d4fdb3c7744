/*
 * A PushException subtype, so any catch of PushException also catches it.
 */
package com.sina.push.exception;

public class PushParseException extends PushException {

    public PushParseException(String message) {
        super(message);
    }

    public PushParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
