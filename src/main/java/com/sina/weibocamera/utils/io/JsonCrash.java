/*
 * Serializable crash report record: a type tag that defaults to "crash", plus uid, from, platform,
 * time and content strings.
 */
package com.sina.weibocamera.utils.io;

import java.io.Serializable;

public class JsonCrash implements Serializable {
	
	private static final long serialVersionUID = 0L;
	
	public String type = "crash";
	public String uid;
	public String from;
	public String platform;
	public String time;
	public String content;
	
}
