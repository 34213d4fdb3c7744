/*
 * Runs frames through brightness, contrast, saturation and per-channel RGB offset stages in that
 * order, and drives all four from one slider. adjust derives a warm tint from the progress
 * fraction and passes scaled-down progress to the other three stages with the same min and max.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import com.sina.weibocamera.camerakit.process.effect2.ContrastFilter;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.GroupRender;

/**
 * FoodRender
 * 
 */

public class FoodRender extends GroupRender implements IAdjustable{
	
	private BrightnessRender brightnessFilter;
	private ContrastFilter contrastFilter;
	private SaturationRender saturationFilter;
	private RGBAdjustRender rgbAdjusterFilter;
	
	public FoodRender() {
		
		brightnessFilter = new BrightnessRender();
		contrastFilter = new ContrastFilter();
		saturationFilter = new SaturationRender();
		rgbAdjusterFilter = new RGBAdjustRender();
		
		brightnessFilter.addTarget(contrastFilter);
		contrastFilter.addTarget(saturationFilter);
		saturationFilter.addTarget(rgbAdjusterFilter);
		rgbAdjusterFilter.addTarget(this);
		
		registerInitialFilter(brightnessFilter);
		registerFilter(contrastFilter);
		registerFilter(saturationFilter);
		registerTerminalFilter(rgbAdjusterFilter);
		
	}
	
	

	@Override
	public void adjust(int progress, int min, int max) {
			
		// Example: progress 50 in 0..100 gives fraction 0.5, so red offset 0.01175 and blue offset
		// -0.0137.
		float temperaturePercent = 1.0f*(progress-min)/(max-min);
		float red = 0.0235f*temperaturePercent;
		float green = 0;
		float blue = -0.0274f*temperaturePercent;
		rgbAdjusterFilter.setRGB(red, green, blue);
		
		// Progress scaled to 30%, 10% and 30% and truncated to int feeds saturation, brightness
		// and contrast; progress 50 gives 15, 5 and 15.
		double saturationPercent = 0.3*progress;
		saturationFilter.adjust((int)saturationPercent, min, max);
		
		double brightnessPercent = 0.1*progress;
		brightnessFilter.adjust((int)brightnessPercent, min, max);
		
		double contrastPercent = 0.3*progress;
		contrastFilter.adjust((int)contrastPercent, min, max);
		
	}

}
