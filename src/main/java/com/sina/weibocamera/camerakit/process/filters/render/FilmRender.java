/*
 * Chains a lookup-table render built from one drawable into an add-blend render built from a noise
 * drawable, and exposes the pair as a single group render. Frames enter at the lookup stage and
 * leave from the add stage into this group, and adjust forwards the same slider values to both
 * stages.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.GroupRender;
import com.weibo.image.core.render.LookupRender;

/**
 * FilmRender
 * 
 * 
 */

public class FilmRender extends GroupRender implements IAdjustable{
	
	private LookupRender mLookup;
	private AddBlendRender mAdd;
	
	public FilmRender(Context context) {
		
		this.mLookup = new LookupRender(context, R.drawable.heibaidianying);
		this.mAdd = new AddBlendRender(context, R.drawable.noise_mask);
		
		// Wiring order sets the data path: lookup output feeds the blend, whose output returns to
		// this group.
		this.mLookup.addTarget(this.mAdd);
		this.mAdd.addTarget(this);
		
		registerInitialFilter(this.mLookup);
		registerTerminalFilter(this.mAdd);
	}

	@Override
	public void adjust(int progress, int min, int max) {
		this.mAdd.adjust(progress, min, max);
		this.mLookup.adjust(progress, min, max);
	}

}
