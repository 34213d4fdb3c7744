/*
 * Serializable list of templates, although the field holding them is named mirrors.
 */
package com.sina.weibocamera.camerakit.model.json.magic;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonTemplateList implements Serializable {

	private static final long serialVersionUID = 0L;
	
	public ArrayList<JsonTemplate> mirrors;
}
