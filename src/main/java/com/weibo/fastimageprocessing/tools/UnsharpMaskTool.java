/*
 * Tool wrapping an UnsharpMaskAdjuster that the base start and undo calls reach, with a selector
 * drawable and a fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.UnsharpMaskAdjuster;

public class UnsharpMaskTool  extends Tool{

	private UnsharpMaskAdjuster mAdjuster;
	public UnsharpMaskTool(Context context) {
		super(context);
		// One instance for the tool's life, returned by every getAdjuster call.
		mAdjuster = new UnsharpMaskAdjuster();
	}

	@Override
	public Adjuster getAdjuster() {
		return mAdjuster;
	}

	@Override
	public int getIcon() {
		return R.drawable.selector_unsharpmask;
	}

	@Override
	public String getName() {
		return "结构";
	}

}
