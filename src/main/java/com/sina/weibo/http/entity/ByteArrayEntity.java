/*
 * Wraps an in-memory byte array as a body part typed application/octet-stream, with 8bit transfer
 * encoding and no charset or file name.
 */
package com.sina.weibo.http.entity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayEntity implements ContentBody {
	byte[] data;

	public ByteArrayEntity(byte[] stream) {
		this.data = stream;
	}

	@Override
	public String getMimeType() {
		return "application/octet-stream";
	}

	@Override
	public InputStream getInputStream() throws Exception {
		// Each call opens a new stream over the same array, so the part can be read more than
		// once.
		return new ByteArrayInputStream(this.data);
	}

	@Override
	public String getCharset() {
		return null;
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
