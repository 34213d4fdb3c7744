/*
 * Base pager adapter that builds each page once through the subclass's getView and caches it by
 * position in a SparseArray, so a later instantiateItem for the same position adds the cached view
 * again. destroyItem only detaches the view from the container and leaves it cached. The page
 * count follows the size of the backing list.
 */
package com.sina.weibocamera.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewPagerAdapter extends PagerAdapter {
    private List<Object> mData;
    private SparseArray<View> mViews;

    public ViewPagerAdapter() {
        this.mData = new ArrayList<>();
        this.mViews = new SparseArray();
    }

    public ViewPagerAdapter(List<Object> data) {
        if (this.mData == null) {
            this.mData = new ArrayList<>();
        }
        // The list is kept by reference, so later changes to it change what getCount reports.
        this.mData = data;
        this.mViews = new SparseArray(this.mData.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in mViews after removal, so the same instance is reused when this
        // position is shown again.
        container.removeView(this.mViews.get(position));
    }

    @Override
    public int getCount() {
        return this.mData.size();
    }

    public abstract View getView(int i);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.mViews.get(position);
        if (view == null) {
            view = getView(position);
            this.mViews.put(position, view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
