package com.sina.weibocamera.exception;

/**
 * A model could not be read from its JSON. ApiException, the error of an API call or of its
 * answer, is one.
 */
public class JsonInitException extends Exception {

    public JsonInitException(String message) {
        super(message);
    }
}
