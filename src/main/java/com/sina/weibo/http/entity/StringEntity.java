/*
 * Turns a string into a text/plain body part encoded in the given charset, with 8bit transfer
 * encoding and no file name.
 */
package com.sina.weibo.http.entity;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringEntity implements ContentBody {
	String text;

	String charset;

	public StringEntity(String text, String charset) {
		this.text = text;
		this.charset = charset;
	}

	@Override
	public String getMimeType() {
		return "text/plain";
	}

	@Override
	public InputStream getInputStream() throws Exception {
		// The text is encoded with getCharset(), so the bytes match the charset this part
		// declares.
		return new ByteArrayInputStream(this.text
				.getBytes(getCharset()));
	}

	@Override
	public String getCharset() {
		String result = null;
		// An empty charset string is reported as null, the same as no charset at all.
		if (!TextUtils.isEmpty(this.charset)) {
			result = this.charset;
		}
		return result;
	}

	@Override
	public String getTransferEncoding() {
		return "8bit";
	}

	@Override
	public String getFileName() {
		return null;
	}
}
