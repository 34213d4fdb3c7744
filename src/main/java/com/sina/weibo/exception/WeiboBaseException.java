/*
 * A checked exception base whose three constructors pass straight to Exception: with nothing, a
 * message, or a cause.
 */
package com.sina.weibo.exception;

/**
 * Base of the library's checked exceptions.
 */
public class WeiboBaseException extends Exception {

    public WeiboBaseException() {
        super();
    }

    public WeiboBaseException(String detailMessage) {
        super(detailMessage);
    }

    public WeiboBaseException(Throwable throwable) {
        super(throwable);
    }
}
