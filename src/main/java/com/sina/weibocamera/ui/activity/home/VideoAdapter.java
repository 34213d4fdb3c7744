/*
 * Feeds a view pager with one VideoDetailFragment per Feed, kept in an in-memory list. The list
 * methods add to or replace that list, then call notifyDataSetChanged, and getItemPosition decides
 * whether the pager rebuilds pages. Every fragment gets the same VideoPlayer and comment-layout
 * flag. notRefreshView arms a flag that only the next getItemPosition call reads and then clears.
 */
package com.sina.weibocamera.ui.activity.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;

import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.ui.view.video.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends FragmentStatePagerAdapter {
    private List<Feed> mFeeds = new ArrayList<>();

    private boolean mNotRefreshView;

    private VideoPlayer mVideoPlayer;
    private boolean mShowCommendLayout;

    public VideoAdapter(FragmentManager fragmentManager, VideoPlayer videoPlayer, boolean isShowCommendDetail) {
        super(fragmentManager);
        mVideoPlayer = videoPlayer;
        mShowCommendLayout = isShowCommendDetail;
    }

    /**
     * position must be in 0..getCount(), or addAll throws IndexOutOfBoundsException; feeds at and
     * after it shift right.
     */
    public void addList(int position, List<Feed> feeds) {
        mFeeds.addAll(position, feeds);
        notifyDataSetChanged();
    }

    public void addList(List<Feed> feeds) {
        mFeeds.addAll(feeds);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFeeds.size();
    }

    @Override
    public Fragment getItem(int position) {
        Feed feed = mFeeds.get(position);

        return VideoDetailFragment.getInstance(feed, mVideoPlayer, mShowCommendLayout);
    }

    public Feed getItemFeed(int position) {
        Feed feed = null;
        // Past the end this returns null instead of throwing: with 3 feeds, position 3 gives null.
        if (!isEmpty() && mFeeds.size() > position) {
            feed = mFeeds.get(position);
        }
        return feed;
    }

    @Override
    public int getItemPosition(Object object) {
        int resp;
        // The flag is cleared on first use, so only one getItemPosition call keeps the default
        // answer; later calls fall through to POSITION_NONE.
        if (mNotRefreshView) {
            mNotRefreshView = false;
            resp = super.getItemPosition(object);
        } else {// force the pager to recreate the page
            // POSITION_NONE makes the pager destroy this page and ask getItem for a new fragment.
            resp = android.support.v4.view.PagerAdapter.POSITION_NONE;
        }
        return resp;
    }

    /**
     * The live list is returned, so changes made through it reach the pager only after
     * notifyDataSetChanged.
     */
    public List<Feed> getList() {
        return mFeeds;
    }

    public boolean isEmpty() {
        return mFeeds == null || mFeeds.size() == 0;
    }

    public void notRefreshView(boolean notRefresh) {
        mNotRefreshView = notRefresh;
    }

    public void setList(List<Feed> feeds) {
        mFeeds.clear();
        mFeeds.addAll(feeds);
        notifyDataSetChanged();
    }
}
