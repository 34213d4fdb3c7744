/*
 * Describes one request body part: its MIME type, content stream, charset, transfer encoding and
 * optional file name.
 */
package com.sina.weibo.http.entity;

import java.io.InputStream;

public interface ContentBody {
	public String getMimeType();

	public InputStream getInputStream() throws Exception;

	public String getCharset();

	public String getTransferEncoding();

	public String getFileName();
}
