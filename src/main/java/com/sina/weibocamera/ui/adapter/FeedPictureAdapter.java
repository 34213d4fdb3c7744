/*
 * Supplies the pager's pages for a list of feed pictures on top of BViewPagerAdapter, binding each
 * JsonPic into a FeedItemPrePicView and reusing the view passed in when it already is one. It also
 * remembers the page the pager last reported as primary, so callers can fetch the current page's
 * view through getPrimaryItem.
 */
package com.sina.weibocamera.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.ui.view.feed.FeedItemPrePicView;
import com.sina.weibocamera.utils.speeder.BViewPagerAdapter;

import java.util.ArrayList;

public class FeedPictureAdapter extends BViewPagerAdapter {

    private View mCurrentView;

    public FeedPictureAdapter(ViewPager viewPager, Fragment fragment,
                              ArrayList<?> list, boolean noView, boolean clipNotVisiblePage) {
        super(viewPager, fragment, list, noView, clipNotVisiblePage);
    }

    public View getPrimaryItem() {
        return mCurrentView;
    }

    @Override
    protected View getView(int position, View convertView) {
        Object item = mList.get(position);
        if (item instanceof JsonPic) {
            JsonPic jsonPic = (JsonPic) item;
            // Rebinding a recycled FeedItemPrePicView avoids building a new view for every page
            // shown.
            View view = convertView;
            if (view instanceof FeedItemPrePicView) {
                ((FeedItemPrePicView) view).setPic(jsonPic);
            } else {
                view = new FeedItemPrePicView(getContext(), jsonPic);
            }
            return view;
        }
        // Items that are not JsonPic get the passed-in view back as it is, with nothing bound to
        // it.
        return convertView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast assumes the page object handed in is a View, and no super call is made here.
        mCurrentView = (View) object;
    }
}
