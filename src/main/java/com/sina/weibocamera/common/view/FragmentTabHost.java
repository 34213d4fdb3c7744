/*
 * Replaces TabHost's own tab content with fragments placed in a separate container. On each tab
 * change, doTabChanged builds one transaction that hides the previous fragment and shows or
 * creates the new one. setup must come first, because TabHost needs it before addTab and the
 * stored manager is used on every change. Transactions run only while the host is attached. The
 * host is its own tab listener, so an outside listener is stored and called afterwards.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * A tab host whose tabs are fragments that stay: a tab's fragment is added to the container the
 * first time the tab is chosen, and from then on hidden and shown, so its view and its own child
 * fragments live on (they hear onHiddenChanged). It can also return the fragment of the current tab.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final ArrayList<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    private TabInfo mLastTab;
    private boolean mAttached;

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public FragmentTabHost(Context context) {
        this(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super call is needed because the override below only stores the listener; this host
        // must stay TabHost's real listener.
        super.setOnTabChangedListener(this);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // the tab host's own content stays empty: the fragments go into the container
        tabSpec.setContent(tag -> new View(mContext));
        mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        addTab(tabSpec);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        mOnTabChangeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        // Applies whichever tab is current on attach; executePendingTransactions runs the
        // transaction at once instead of on a later pass of the main thread.
        FragmentTransaction ft = doTabChanged(getCurrentTabTag());
        if (ft != null) {
            ft.commit();
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Before attaching, a change only moves the current tab; onAttachedToWindow then applies
        // it.
        if (mAttached) {
            FragmentTransaction ft = doTabChanged(tabId);
            if (ft != null) {
                ft.commit();
            }
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tag) {
        TabInfo newTab = null;
        // An unknown tag leaves newTab null, so the old fragment is hidden and nothing is shown;
        // choosing the tab already shown returns null and commits nothing.
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tag)) {
                newTab = tab;
            }
        }
        if (mLastTab == newTab) {
            return null;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (TabInfo tab : mTabs) {
            // Fragments the FragmentManager restored, for example after recreation, are found by
            // tag once; any that is showing but is not the new tab is hidden, so only one tab's
            // fragment stays visible.
            if (tab.fragment == null) {
                tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
                if (tab != newTab && tab.fragment != null && !tab.fragment.isHidden()) {
                    ft.hide(tab.fragment);
                }
            }
        }
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.hide(mLastTab.fragment);
        }
        if (newTab != null) {
            if (newTab.fragment == null) {
                // Built from the class name with args as its arguments, and added under the tab's
                // tag so findFragmentByTag finds it again later.
                newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                ft.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                ft.show(newTab.fragment);
            }
        }
        mLastTab = newTab;
        return ft;
    }

    public Fragment getCurrentFragment() {
        return mLastTab == null ? null : mLastTab.fragment;
    }
}
