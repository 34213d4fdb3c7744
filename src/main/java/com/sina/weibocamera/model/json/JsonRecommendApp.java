/*
 * Serializable record of one recommended app: id, name, package name, download and picture URLs,
 * and ctime as a string.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;

public class JsonRecommendApp implements Serializable {

	private static final long serialVersionUID = 0L;

	public String id;

	public String name;

	public String pkg_name;

	public String down_url;

	public String pic_url;

	public String ctime;
}
