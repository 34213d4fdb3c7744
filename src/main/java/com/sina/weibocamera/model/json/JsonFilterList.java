/*
 * Wraps a list of JsonFilter entries with a count kept as a string.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonFilterList implements Serializable {
	private static final long serialVersionUID = 0L;
	public String count;
	public ArrayList<JsonFilter> filters;
}
