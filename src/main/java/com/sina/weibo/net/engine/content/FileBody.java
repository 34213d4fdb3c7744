/*
 * Serves a file's size, name and contents as an upload part. The MIME type is whatever the caller
 * passes in, and the transfer encoding is always binary. A null file gives length 0, a null name
 * and a null stream.
 */
package com.sina.weibo.net.engine.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileBody implements ContentBody {
	
	String contentType;
	File file;
	
	public FileBody(File file,String contentType){
		this.contentType = contentType;
		this.file = file;
	}

	@Override
	public String getCharset() {
		return null;
	}

	@Override
	public long getContentLength() {
		return (file!=null)?file.length():0;
	}

	@Override
	public String getFileName() {
		return file!=null?file.getName():null;
	}

	@Override
	public String getMimeType() {
		return contentType;
	}

	@Override
	public InputStream getPostStream() throws Exception {
		// Opens a new stream on each call, which the caller must close; a missing file throws
		// FileNotFoundException here rather than in the constructor.
		return file!=null?new FileInputStream(file):null;
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

}
