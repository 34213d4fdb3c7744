/*
 * Serializable record of an image item: id, name, integer image and thumbnail references with an
 * image size, a placement box, a music id, a fill colour and a tag.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;

public class JsonModel implements Serializable {
	private static final long serialVersionUID = 12L;

	public String id;

	public String name;

	public int imageSrc;

	public int imageHeight;

	public int imageWidth;

	public int imageThumb;

	public int left;

	public int top;

	public int width;

	public int height;

	public int musicId;

	public int colorFill;

	public String tag;

	public JsonModel() {

	}

	/**
	 * Argument order puts imageWidth before imageHeight, unlike the field declarations.
	 */
	public JsonModel(String id, String name, int imageSrc, int imageWidth,
			int imageHeight, int imageThumb,  int left,
			int top, int width, int height, int musicId, int colorFill,
			String tag) {
		super();
		this.id = id;
		this.name = name;
		this.imageSrc = imageSrc;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.imageThumb = imageThumb;
		this.top = top;
		this.left = left;
		this.width = width;
		this.height = height;
		this.musicId = musicId;
		this.colorFill = colorFill;
		this.tag = tag;
	}

	/**
	 * Equality and hashCode use only imageSrc, so two models with different ids or boxes but the
	 * same imageSrc count as one entry in a HashSet.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		JsonModel jsonModel = (JsonModel) o;

		if (imageSrc != jsonModel.imageSrc)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = imageSrc;
		return result;
	}

	/**
	 * True when width and height are both non-zero; negative values still pass.
	 */
	public boolean isValid() {
		if (width != 0 && height != 0) {
			return true;
		}
		return false;
	}
}
