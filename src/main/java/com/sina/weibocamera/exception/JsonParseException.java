package com.sina.weibocamera.exception;

/**
 * JSON that a model can't read.
 */
public class JsonParseException extends ApiException {

    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
