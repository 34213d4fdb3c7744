/*
 * Serializable holder for four public string fields, with no behaviour of its own.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;

public class VideoAuth implements Serializable {
	private static final long serialVersionUID = 0L;

	public String MD5;
	public String KID;
	public String ssig;
	public String Expires;

}
