package com.garlavik.library.core.network.response;

/**
 * Why a request gave no result: a transport failure or an answer that could not be read.
 */
public class ResponseError extends Exception {

    public ResponseError(String message) {
        super(message);
    }

    public ResponseError(Throwable cause) {
        super(cause);
    }
}
