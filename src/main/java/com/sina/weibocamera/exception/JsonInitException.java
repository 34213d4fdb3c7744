package com.sina.weibocamera.exception;

/**
 * An answer whose code is not the success code, met while a model reads it.
 */
public class JsonInitException extends ApiException {

    public JsonInitException(String message) {
        super(message);
    }
}
