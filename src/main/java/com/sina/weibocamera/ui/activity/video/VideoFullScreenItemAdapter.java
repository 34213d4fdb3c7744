/*
 * Pager adapter for full-screen video paging. Each page is a VideoFullScreenItemFragment built
 * from one Feed, together with the page id, the shared VideoPlayer and the comment-layout flag
 * given to the constructor. mFeeds is the only data source: getCount follows its size, and each
 * mutator calls notifyDataSetChanged after changing it.
 */
package com.sina.weibocamera.ui.activity.video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.ui.view.video.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class VideoFullScreenItemAdapter extends BaseFragmentPagerAdapter {
    private String mPageId;
    private VideoPlayer mVideoPlayer;
    private List<Feed> mFeeds = new ArrayList<>();
    private boolean mShowCommendLayout;

    public VideoFullScreenItemAdapter(FragmentManager fragmentManager, String pageId, VideoPlayer videoPlayer, boolean showCommendLayout) {
        super(fragmentManager);
        mPageId = pageId;
        mVideoPlayer = videoPlayer;
        mShowCommendLayout = showCommendLayout;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call, and every page shares the one mVideoPlayer.
        return VideoFullScreenItemFragment.getInstance(mFeeds.get(position), mPageId, mVideoPlayer, mShowCommendLayout);
    }

    @Override
    public int getCount() {
        return mFeeds.size();
    }

    public void setList(List<Feed> datas) {
        mFeeds.clear();
        // Notifies once with the list empty, then again after the new feeds are added.
        notifyDataSetChanged();
        mFeeds.addAll(datas);
        notifyDataSetChanged();
    }

    public void addList(int pos, List<Feed> list) {
        // Inserts before the feed currently at pos. pos must be between 0 and the current size.
        mFeeds.addAll(pos, list);
        notifyDataSetChanged();
    }

    public void addList(List<Feed> list) {
        mFeeds.addAll(list);
        notifyDataSetChanged();
    }


    public void addData(Feed data) {
        mFeeds.add(data);
        notifyDataSetChanged();
    }

    public List<Feed> getList() {
        // Returns the live list. Changes made through it are not notified.
        return mFeeds;
    }

    public boolean isEmpty() {
        return mFeeds == null || mFeeds.size() == 0;
    }


    public Feed getItemFeed(int position) {
        // Null when the list is empty or position is at or past its size.
        if (isEmpty()) {
            return null;
        } else if (mFeeds.size() > position) {
            return mFeeds.get(position);
        }
        return null;
    }

    public VideoFullScreenItemFragment getCurrentFragment(){
        // Null when there is no primary page yet or it is of another type.
        if (mCurrentPrimaryItem instanceof VideoFullScreenItemFragment) {
            return (VideoFullScreenItemFragment) mCurrentPrimaryItem;
        }
        return null;
    }
}
