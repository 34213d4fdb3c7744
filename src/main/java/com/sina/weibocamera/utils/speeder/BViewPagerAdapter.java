/*
 * Pager adapter that sets itself on a ViewPager and builds pages through the subclass
 * getView(index, convertView). In recycle mode three cached views, chosen by position % 3, are
 * handed back as convertView and stay attached when their page is destroyed. In endless mode the
 * pager reports VAST_NUM pages, maps each position onto the list by modulo, and every
 * notifyDataSetChanged recentres the pager. Because getItemPosition returns POSITION_NONE, each
 * notify makes the pager rebuild all live pages.
 */
package com.sina.weibocamera.utils.speeder;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BViewPagerAdapter extends PagerAdapter {

    public static final int VAST_NUM = 10000;

    protected final String TAG = getClass().getSimpleName();

    protected Activity mActivity;

    private int mGetViewActuallyPosition;

    private Context mContext;

    private Fragment mFragment;

    protected LayoutInflater mLayoutInflater;

    /**
     * is in endless swipe mode
     */
    private boolean bIsInEndlessSwipeMode = false;

    protected List<?> mList;

    private ViewPager mViewPager;

    /**
     * three contentView to be reused to save memory cost
     */
    private View[] mConvertViews = null;

    /**
     * @param inRecycleModel whether inRecycleModel list
     * @param endlessSwipeMode whether endless Swipe Mode
     */
    public BViewPagerAdapter(ViewPager pager, Fragment fragment, ArrayList<?> list, boolean inRecycleModel,
            boolean endlessSwipeMode) {
        mViewPager = pager;
        mContext = mViewPager.getContext();
        // The pager's context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity)mContext;
        mFragment = fragment;
        mList = list;
        mLayoutInflater = LayoutInflater.from(mContext);
        setInRecycleModel(inRecycleModel);
        bIsInEndlessSwipeMode = endlessSwipeMode;
        // Set last, after every field the pager may read is ready.
        mViewPager.setAdapter(this);
    }

    private void removeView(ViewGroup container, Object object) {
        if (object != null) {
            // Only a view that is still a child is removed, so removing it twice has no effect.
            if (object instanceof View && container.indexOfChild((View)object) != -1) {
                container.removeView((View)object);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // In recycle mode the page view stays attached; instantiateItem detaches and re-adds it
        // when its slot is reused.
        if (!isInRecycleModel()) {
            removeView(container, object);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        // An empty list reports 0 pages even in endless mode.
        return isInEndlessSwipeModel() && getCountActually() > 0 ? VAST_NUM : getCountActually();
    }

    public int getCountActually() {
        return mList == null ? 0 : mList.size();
    }

    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public List<?> getList() {
        return mList;
    }

    /**
     * @param convertView tobe reused
     */
    protected abstract View getView(int position, View convertView);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mGetViewActuallyPosition = position;
        View contentView = null;
        if (!isEmpty()) {
            // Position 5003 with 5 items maps to index 3.
            int index = getCountActually() == 0 ? position : position % getCountActually();
            // With the pager's default offscreen limit of one, the up to three live pages sit at
            // consecutive positions and so fall into distinct slots.
            int ragmentId = (position) % 3;
            View convertView = mConvertViews == null ? null : mConvertViews[ragmentId];
            contentView = getView(index, convertView);
            if (contentView != null) {
                if (mConvertViews != null) {
                    mConvertViews[ragmentId] = contentView;
                    // Detaching first lets addView below succeed when the cached view is still in
                    // the container.
                    removeView(container, contentView);
                }
                container.addView(contentView);
            }
        }
        // Null when there are no pages; otherwise the view itself is the page key that
        // isViewFromObject compares.
        return contentView;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public boolean isInEndlessSwipeModel() {
        return bIsInEndlessSwipeMode;
    }

    public boolean isInRecycleModel() {
        return mConvertViews != null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // In endless mode every notify jumps the pager back to the middle page.
        setViewPagerForEndlessSwipe();
    }

    public void setEndlessSwipe(boolean isEndless) {
        // Ignored while there are no pages.
        if (!isEmpty()) {
            bIsInEndlessSwipeMode = isEndless;
            notifyDataSetChanged();
        }
    }

    public void setInRecycleModel(boolean inRecycleModel) {
        if (inRecycleModel) {
            // An existing array is kept, so its cached views survive a repeated enable.
            mConvertViews = mConvertViews == null ? new View[] {
                    null, null, null
            } : mConvertViews;
        } else {
            mConvertViews = null;
        }
    }

    public void setList(List<?> list) {
        // Does not notify; the caller must call notifyDataSetChanged for the pager to see the new
        // list.
        mList = list;
    }

    public void setViewPagerForEndlessSwipe() {
        if (isInEndlessSwipeModel() && getCountActually() > 0 && !isEmpty()) {
            // A multiple of the list size near the middle of VAST_NUM, so it lands on index 0, e.g.
            // 5 items give page 5000.
            mViewPager.setCurrentItem(VAST_NUM / 2 - (VAST_NUM / 2) % getCountActually());
        }
    }
}
