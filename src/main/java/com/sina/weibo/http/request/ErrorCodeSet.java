/*
 * Holds four integer codes in a new set built on each getInstance call; HttpHelper checks request
 * permission types against it.
 */
package com.sina.weibo.http.request;

import java.util.HashSet;

public class ErrorCodeSet extends HashSet<Integer> {
	public static ErrorCodeSet getInstance() {
		return new ErrorCodeSet();
	}

	private ErrorCodeSet() {
		add(Integer.valueOf(902));
		add(Integer.valueOf(908));
		add(Integer.valueOf(907));
		add(Integer.valueOf(906));
	}
}
