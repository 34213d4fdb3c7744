/*
 * Adds a template field to the data that JsonMirror already carries.
 */
package com.sina.weibocamera.camerakit.model.json.magic;

import java.io.Serializable;

public class JsonMirrorDetail extends JsonMirror implements Serializable {
	private static final long serialVersionUID = 0L;

	public JsonTemplate template;
}
