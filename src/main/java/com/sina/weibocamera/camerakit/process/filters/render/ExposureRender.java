/*
 * Applies one factor, 2 raised to an exposure value, to all three channels through RGBRender, both
 * at construction and on each adjust call.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import com.weibo.image.core.filter.IAdjustable;

/**
 * ExposureAdjuster
 * 
 */

public class ExposureRender extends RGBRender implements IAdjustable{

	public ExposureRender(float exposure) {
		super((float) Math.pow(2.0f, exposure), (float) Math.pow(2.0f,
				exposure), (float) Math.pow(2.0f, exposure));
	}
	
	@Override
	public void adjust(int progress, int min, int max){
		// Example: progress 100 in 0..100 gives exposure 1, so each channel gets factor 2;
		// progress 0 gives factor 1.
		float exposure = 1.0f*progress/(max-min);
		this.setRGB((float) Math.pow(2.0f, exposure), (float) Math.pow(2.0f,
				exposure), (float) Math.pow(2.0f, exposure));
	}

}
