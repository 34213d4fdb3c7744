package com.sina.weibocamera.common.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

/**
 * The support library's fragment tab host that can also return the fragment of the current tab.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
    private FragmentManager mFragmentManager;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        mFragmentManager = manager;
    }

    public Fragment getCurrentFragment() {
        return mFragmentManager == null ? null : mFragmentManager.findFragmentByTag(getCurrentTabTag());
    }
}
