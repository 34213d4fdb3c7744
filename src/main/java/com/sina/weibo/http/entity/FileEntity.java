/*
 * Sends a file from disk as a body part with a MIME type chosen by the caller, binary transfer
 * encoding and the file's own name.
 */
package com.sina.weibo.http.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileEntity implements ContentBody {
	String mimeType;

	File file;

	public FileEntity(File file, String mimeType) {
		this.mimeType = mimeType;
		this.file = file;
	}

	@Override
	public String getMimeType() {
		return this.mimeType;
	}

	@Override
	public InputStream getInputStream() throws Exception {
		InputStream is = null;
		// With no file set this returns null instead of a stream; otherwise each call opens a new
		// FileInputStream that the reader is left to close.
		if (this.file != null) {
			is = new FileInputStream(this.file);
		}
		return is;
	}

	@Override
	public String getCharset() {
		return null;
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

	@Override
	public String getFileName() {
		return this.file != null ? this.file.getName() : null;
	}
}
