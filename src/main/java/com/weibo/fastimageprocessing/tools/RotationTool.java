/*
 * Tool wrapping a RotationAdjuster, reached by the base startTool and undoTool through
 * getAdjuster, plus a selector drawable and name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.RotationAdjuster;

public class RotationTool  extends Tool{
	private RotationAdjuster mAdjuster;
	public RotationTool(Context context) {
		super(context);
		// Made once, so start and undo always use the same adjuster.
		mAdjuster = new RotationAdjuster();
	}

	@Override
	public Adjuster getAdjuster() {
		return mAdjuster;
	}

	@Override
	public int getIcon() {
		return R.drawable.selector_rotation;
	}

	@Override
	public String getName() {
		return "旋转";
	}
	
}
