/*
 * Builds a colour matrix that adds the same offset to red, green and blue, held in the fourth
 * entry of the first three rows, and hands it to ColourMatrixRender; adjust rebuilds that matrix
 * from a slider value.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.ColourMatrixRender;

/**
 * BrightnessAdjuster
 * 
 */

public class BrightnessRender extends ColourMatrixRender implements IAdjustable{

	public BrightnessRender() {
		super(new float[] { 1f, 0.0f, 0.0f, 0.0f, 0.0f, 1f, 0.0f, 0.0f, 0.0f, 0.0f,
				1f, 0.0f, 0.0f, 0.0f, 0.0f, 1f }, 1.0f);
	}

	public BrightnessRender(float brightness) {
		super(new float[] { 1f, 0.0f, 0.0f, brightness, 0.0f, 1f, 0.0f,
				brightness, 0.0f, 0.0f, 1f, brightness, 0.0f, 0.0f, 0.0f, 1f },
				1.0f);
	}
	
	@Override
	public void adjust(int progress, int min, int max){
		// Example: progress 50 with min 0 and max 100 gives 50 / 100 * 2 / 3, about 0.333.
		final float brightness = 1.0f*progress/(max-min)*2.0f/3.0f;

		float[] colourMatrix = new float[] {
				1, 0.0f, 0.0f, brightness, 
				0.0f, 1, 0.0f, brightness,
				0.0f, 0.0f, 1, brightness, 
				0.0f, 0.0f, 0.0f, 1 
		};
		this.setColourMatrix(colourMatrix);
	}

}
