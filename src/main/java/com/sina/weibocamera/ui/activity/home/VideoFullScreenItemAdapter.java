/*
 * Pager adapter that builds one VideoFullScreenItemFragment per Feed in mFeeds, passing each
 * fragment the page id, VideoPlayer and comment-layout flag given to the constructor. setList
 * replaces the feeds and the addList overloads insert or append, each followed by
 * notifyDataSetChanged so the pager reads getCount again. getCurrentFragment reads
 * mCurrentPrimaryItem from BaseFragmentPagerAdapter.
 */
package com.sina.weibocamera.ui.activity.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.ui.view.video.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class VideoFullScreenItemAdapter extends BaseFragmentPagerAdapter {

    private List<Feed> mFeeds = new ArrayList<>();

    private VideoPlayer mVideoPlayer;

    private String mPageId;

    private boolean mShowCommendLayout;

    public VideoFullScreenItemAdapter(FragmentManager fragmentManager, String pageId, VideoPlayer videoPlayer, boolean showCommendLayout) {
        super(fragmentManager);
        mPageId = pageId;
        mVideoPlayer = videoPlayer;
        mShowCommendLayout = showCommendLayout;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds the fragment on demand from the feed at position, which must be within the list.
        return VideoFullScreenItemFragment.getInstance(mFeeds.get(position), mPageId, mVideoPlayer, mShowCommendLayout);
    }

    @Override
    public int getCount() {
        return mFeeds.size();
    }

    public void setList(List<Feed> list) {
        mFeeds.clear();
        mFeeds.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and the current size, or List.addAll throws
     * IndexOutOfBoundsException.
     */
    public void addList(int position, List<Feed> list) {
        mFeeds.addAll(position, list);
        notifyDataSetChanged();
    }

    public void addList(List<Feed> list) {
        mFeeds.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it do not call notifyDataSetChanged.
     */
    public List<Feed> getList() {
        return mFeeds;
    }

    public boolean isEmpty() {
        return mFeeds == null || mFeeds.size() == 0;
    }

    public Feed getItemFeed(int position) {
        // A position at or past the end gives null; a negative one still reaches get and throws.
        if (isEmpty() || mFeeds.size() <= position) {
            return null;
        }
        return mFeeds.get(position);
    }

    public VideoFullScreenItemFragment getCurrentFragment() {
        // Null when no page is primary yet or the primary item is another fragment type.
        return mCurrentPrimaryItem instanceof VideoFullScreenItemFragment ? (VideoFullScreenItemFragment)mCurrentPrimaryItem : null;
    }
}
