/*
 * Wraps a ShapeFilter built from five drawable pairs, the magicfilter_shapes_sensation drawable
 * and the float 0.8F. getFilter creates it once and applies getEnd() as the starting mix. The
 * other overrides return early while the filter is still null.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.ShapeFilter;

public class ImpressionAdjuster extends BaseMagicAdjuster
{
	private ShapeFilter mImpressionFilter;

	public ImpressionAdjuster(Context context)
	{
		this.mContext = context;
	}

	@Override
	public void adjust(int progress)
	{
		if (this.mImpressionFilter == null)
			return;
		super.adjust(progress);
		// The base class handles the progress before the filter mix is set to range(progress).
		this.mImpressionFilter.setMix(range(progress));
	}

	@Override
	public BasicFilter getFilter()
	{
		if (this.mImpressionFilter == null)
		{
			int[][] colors = { { R.drawable.y2, R.drawable.g1 }, { R.drawable.y1, R.drawable.o1 }, { R.drawable.w, R.drawable.p1 }, { R.drawable.b1, R.drawable.p2 }, { R.drawable.o2, R.drawable.r1 } };
			this.mProgresses = new int[colors.length];
			// Writes getEnd() into all five progress slots. The loop exits only through the return
			// when i reaches the length.
			for (int i = 0; ; i++)
			{
				if (i >= this.mProgresses.length)
				{
					this.mImpressionFilter = new ShapeFilter(this.mContext, colors, R.drawable.magicfilter_shapes_sensation, 0.8F);
					// This runs after the assignment; the null guard in adjust would otherwise
					// drop it.
					adjust(getEnd());
					return this.mImpressionFilter;
				}
				this.mProgresses[i] = getEnd();
			}
		}
		return this.mImpressionFilter;
	}

	@Override
	public void resetAdjust()
	{
		if (this.mImpressionFilter == null)
			return;
		super.resetAdjust();
		this.mImpressionFilter.clearTargets();
		// The filter is cleared of targets and re-initialized, while the instance itself stays in
		// use.
		this.mImpressionFilter.reInitialize();
	}

	@Override
	public void setColorIndex(int index)
	{
		if (this.mImpressionFilter == null)
			return;
		super.setColorIndex(index);
		this.mImpressionFilter.setIndex(index % this.mImpressionFilter.getIndexCount());
	}
}
