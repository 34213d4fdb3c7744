/*
 * Keeps the banner dots in step with the pager by highlighting the dot for the selected page.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.support.v4.view.ViewPager;

import com.sina.weibocamera.R;

final class PageChangeListener implements ViewPager.OnPageChangeListener
{

	final DiscoverFragment fragment;

	PageChangeListener(DiscoverFragment discoverfragment)
	{
		fragment = discoverfragment;
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// Every pass re-marks the selected dot and resets all other dots; position must be a valid
		// index into the dots.
		for (int i = 0; i < fragment.indicator.length; i++)
		{
			fragment.indicator[position].setBackgroundResource(R.drawable.feed_banner_selected);
			if (position != i)
				fragment.indicator[i].setBackgroundResource(R.drawable.feed_banner_unselected);
		}

	}
}
