/*
 * Weibo-specific exception type whose constructors pass nothing, a message or a cause on to
 * WeiboBaseException.
 */
package com.sina.weibo.exception;

/**
 * 微博自己的Exception
 * 
 */
public class WeiboException extends WeiboBaseException {

    public WeiboException() {
        super();
    }

    public WeiboException(String detailMessage) {
        super(detailMessage);
    }

    public WeiboException(Throwable throwable) {
        super(throwable);
    }

}
