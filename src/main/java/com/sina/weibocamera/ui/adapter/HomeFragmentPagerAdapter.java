/*
 * Pages a ViewPager through HomeFragment instances with their titles kept in a parallel list,
 * tolerating null lists and out-of-range positions.
 */
package com.sina.weibocamera.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sina.weibocamera.ui.activity.home.HomeFragment;

import java.util.ArrayList;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<HomeFragment> mFragments = new ArrayList<>();
    private ArrayList<String> mPageTitles = new ArrayList<>();

    public HomeFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Replaces both lists, treating null as empty, and does not notify the pager itself.
     */
    public void addFragments(ArrayList<HomeFragment> fragments, ArrayList<String> titles) {
        mFragments.clear();
        mPageTitles.clear();

        if (fragments != null) {
            mFragments.addAll(fragments);
        }

        if (titles != null) {
            mPageTitles.addAll(titles);
        }
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions are clamped: with 3 fragments, position 5 returns the last one
        // and -1 returns the first.
        if (position > mFragments.size() - 1) {
            position = mFragments.size() - 1;
        } else if (position < 0) {
            position = 0;
        }

        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions without a title, including those past the end of a shorter title list, get an
        // empty title.
        return position < mPageTitles.size() && position >= 0 ? mPageTitles.get(position) : "";
    }

}
