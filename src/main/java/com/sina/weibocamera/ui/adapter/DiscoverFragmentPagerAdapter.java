/*
 * Pages a ViewPager through a fragment list supplied from outside, with item ids and positions
 * chosen so that replacing the list makes the pager rebuild its pages.
 */
package com.sina.weibocamera.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class DiscoverFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();

    public DiscoverFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags cached fragments by this id, so using the fragment's hash
        // gives a different fragment at the same position a fresh slot instead of the cached one.
        return mFragmentList.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so notifyDataSetChanged makes the pager drop and request all
        // pages again.
        return POSITION_NONE;
    }

    /**
     * Replaces the list contents without notifying the pager, unlike setDatas, which does the same
     * and then notifies.
     */
    public void setData(ArrayList<Fragment> datas) {
        if (mFragmentList != null) {
            if (mFragmentList.isEmpty()) {
                mFragmentList.addAll(datas);
            } else {
                mFragmentList.clear();
                mFragmentList.addAll(datas);
            }
        }
    }

    public void setDatas(ArrayList<Fragment> datas) {
        mFragmentList.clear();
        mFragmentList.addAll(datas);
        notifyDataSetChanged();
    }
}
