/*
 * Collects the named body parts of one multipart request.
 */
package com.sina.weibo.http.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultipartForm {
	/**
	 * HashMap keeps no fixed part order, and adding under an existing name replaces the earlier
	 * part.
	 */
	Map<String, ContentBody> parts = new HashMap<String, ContentBody>();

	public void addPart(String key, ContentBody part) {
		this.parts.put(key, part);
	}

	public Set<Map.Entry<String, ContentBody>> getEntries() {
		return this.parts.entrySet();
	}
}
