/*
 * Pairs a category name with its tid identifier.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;

@SuppressWarnings("serial")
public class JsonHomeCategory implements Serializable {
	public String name;
	public String tid;

}
