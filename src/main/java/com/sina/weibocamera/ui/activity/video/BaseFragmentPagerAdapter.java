package com.sina.weibocamera.ui.activity.video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * A fragment pager adapter that keeps the page shown as mCurrentPrimaryItem and rebuilds its pages
 * on every notifyDataSetChanged, so a replaced list shows its own items.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {
    protected Fragment mCurrentPrimaryItem;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentPrimaryItem = (Fragment) object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
