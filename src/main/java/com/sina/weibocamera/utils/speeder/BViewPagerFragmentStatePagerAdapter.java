/*
 * Base FragmentStatePagerAdapter that records the ViewPager's context, exposes it as both Context
 * and Activity, and attaches itself to the pager when constructed.
 */
package com.sina.weibocamera.utils.speeder;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

public abstract class BViewPagerFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    protected final String TAG = this.getClass().getSimpleName();

    private ViewPager mViewPager;

    private Context mContext;

    protected Activity mActivity;

    public BViewPagerFragmentStatePagerAdapter(FragmentManager pager, ViewPager viewPager) {
        super(pager);
        mViewPager = viewPager;
        mContext = mViewPager.getContext();
        // This cast throws ClassCastException unless the pager was inflated with an Activity
        // context.
        mActivity = (Activity) mContext;
        // The adapter is installed as the constructor's final step, so the caller never calls
        // setAdapter.
        mViewPager.setAdapter(this);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mContext;
    }
}
