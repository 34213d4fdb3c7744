/*
 * Checked exception for request failures, including a denied network permission.
 */
package com.sina.weibo.http.request;

public class HttpException extends Exception {

	public HttpException() {
		super();
	}

	public HttpException(String detail) {
		super(detail);
	}
}
