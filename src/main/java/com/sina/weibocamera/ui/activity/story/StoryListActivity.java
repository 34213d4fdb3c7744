/*
 * Shows the stories passed in the launching Intent as full-screen swipeable pages, one detail
 * fragment per story, all sharing a single video player created here. onCreate binds views,
 * registers on the event bus, builds the pager and adapter in initView, then lets initData filter
 * the list and pick the starting page. mCurrentItem tracks the visible page and is read by
 * dispatchTouchEvent, which closes the screen on a downward drag or on a fling past either end.
 * NextStoryEvent moves one page forward or back, or closes at the ends. Every close goes through
 * finishWithAnim, which logs the reason and posts a finish event.
 */
package com.sina.weibocamera.ui.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.model.entity.story.StoryItemModel;
import com.sina.weibocamera.model.event.NextStoryEvent;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.view.story.CubeOutTransformer;
import com.sina.weibocamera.ui.view.video.VideoPlayer;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryListActivity extends BaseActivity {

    /**
     * Intent extra key for the story to open first; it is matched against the list by storyId.
     */
    public static final String TAG_STORY_AT_INDEX = "tag_story_at_index";
    /**
     * Intent extra key for the ArrayList of stories shown as pages.
     */
    public static final String TAG_STORIES_LIST = "tag_stories_list";
    @BindView(R.id.swipeBackLayout)
    RelativeLayout mSwipeBackLayout;

    /**
     * Y positions of the last ACTION_DOWN and ACTION_UP, compared to detect a downward drag.
     */
    private float mDownY, mUpY;
    /**
     * Used both as pixels of downward travel and as a horizontal velocity in pixels per second.
     */
    private static final int FLING_MIN_VELOCITY = 600;

    /**
     * Visible page index, set by initData and onPageSelected; dispatchTouchEvent uses it to spot
     * the first and last page.
     */
    private int mCurrentItem;
    private ArrayList<StoryItemModel> mStoryLists;
    private StoryItemModel mStoryAtIndex;
    private VideoPlayer mVideoPlayer;
    @BindView(R.id.story_pager)
    ViewPager mViewPager;
    /**
     * Upper bound passed to computeCurrentVelocity.
     */
    private int mMaximumVelocity;
    /**
     * Obtained lazily on the first dispatched event and recycled in onDestroy.
     */
    private VelocityTracker mVelocityTracker;
    private StoryAdapter mStoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_list);
        ButterKnife.bind(this);
        EventBusUtils.registerSafely(this);

        // Created before initView so that the adapter's fragments can be handed the same player.
        mVideoPlayer = new VideoPlayer(this, true);

        // initView must run first, because it creates mStoryAdapter, which initData dereferences.
        initView();
        initData();
        // The flag is written before the guide is launched, so the guide appears only on the first
        // visit.
        if (!PreferenceUtil2.getBoolean("TAG_SHOW_STORY_DETAIL_GUIDE", false)) {
            PreferenceUtil2.putBoolean("TAG_SHOW_STORY_DETAIL_GUIDE", true);
            NoviceBootActivity.jumpActivity(this, NoviceBootActivity.FIRST_STORY_DETAIL);
        }
    }

    @Override
    protected boolean isSupportSwipeBack() {
        // Base swipe-back is turned off; the downward swipe is handled in dispatchTouchEvent
        // instead.
        return false;
    }

    private void initData() {
        Intent intent = getIntent();
        mStoryAtIndex = (StoryItemModel) intent.getSerializableExtra(TAG_STORY_AT_INDEX);
        mStoryLists = (ArrayList<StoryItemModel>) intent.getSerializableExtra(TAG_STORIES_LIST);
        if (mStoryLists != null && mStoryLists.size() > 0) {
            // Walks backwards so that removals do not shift indices still to be visited. Dropping
            // null entries and entries without a story or storyId lets later code read
            // story.storyId directly.
            for (int i = mStoryLists.size() - 1; i >= 0; i--) {
                StoryItemModel model = mStoryLists.get(i);
                if (model == null || model.story == null || TextUtils.isEmpty(model.story.storyId)) {
                    mStoryLists.remove(i);
                }
            }
            if (mStoryLists.size() > 0) {
                int index = 0;
                // Example: with ids A, B, C and a requested story B, index becomes 1; an id not in
                // the list leaves index 0.
                if (mStoryAtIndex == null) {
                    mViewPager.setCurrentItem(index);
                } else {
                    for (int i = 0; i < mStoryLists.size(); i++) {
                        if (mStoryLists.get(i).story.storyId.equals(mStoryAtIndex.story.storyId)) {
                            index = i;
                            break;
                        }
                    }
                    mViewPager.setCurrentItem(index);
                }
                mCurrentItem = index;
            } else {
                // No valid story is left, so the screen closes.
                finishWithAnim(false);
            }
        } else {
            finishWithAnim(false);
        }
        // Until now getCount has returned the size of a list the pager was never told about; this
        // makes the pager rebuild its pages.
        mStoryAdapter.notifyDataSetChanged();

        // Only warns when offline; the pages are still built.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        }
    }

    /**
     * Creates a new StoryDetailFragment for each position from mStoryLists.
     * FragmentStatePagerAdapter saves and destroys off-screen fragments instead of keeping them
     * all.
     */
    private class StoryAdapter extends FragmentStatePagerAdapter {

        public StoryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return StoryDetailFragment.getInstance(mStoryLists.get(position), mVideoPlayer);
        }

        @Override
        public int getCount() {
            // Returns zero before initData sets the list, or when the extra is absent.
            return mStoryLists == null ? 0 : mStoryLists.size();
        }
    }

    private void initView() {
        ViewConfiguration configuration = ViewConfiguration
                .get(getApplicationContext());
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        mStoryAdapter = new StoryAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mStoryAdapter);
        mViewPager.setPageTransformer(true, new CubeOutTransformer());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mCurrentItem in step with both user swipes and the setCurrentItem calls in
                // onEvent.
                mCurrentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NextStoryEvent event) {
        // Example: with 3 stories on page 2, moving next gives index 3, which equals getCount, so
        // the screen closes. Moving back from page 0 gives -1 and also closes.
        if (event.isNext) {
            int index = mViewPager.getCurrentItem() + 1;
            if (index >= mStoryAdapter.getCount()) {
                finishWithAnim(false);
            } else {
                mViewPager.setCurrentItem(index, true);
            }
        } else {
            int index = mViewPager.getCurrentItem() - 1;
            if (index >= 0) {
                mViewPager.setCurrentItem(index, true);
            } else {
                finishWithAnim(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag set in onPause, then restarts playback only if the player was left
        // paused.
        mVideoPlayer.setNeedJumpPause(false);
        if (mVideoPlayer != null && mVideoPlayer.isPaused()) {
            mVideoPlayer.autoPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set while the activity is in the background and cleared again in onResume.
        mVideoPlayer.setNeedJumpPause(true);
    }

    /**
     * Closes the page on a downward swipe, or on a horizontal fling
     * beyond the first or the last story.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event, moves included, is fed in, so the velocity read on ACTION_UP reflects the
        // whole gesture.
        mVelocityTracker.addMovement(event);
        int xVelocity;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                mUpY = event.getY();
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Units of 1000 give pixels per second, capped at mMaximumVelocity.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                xVelocity = (int) velocityTracker.getXVelocity();
                // Uses distance, not speed. Example: down at y=200 and up at y=900 is 700 > 600,
                // so the screen closes as a slide. The event is consumed and the pager never sees
                // the UP.
                if (mUpY - mDownY > FLING_MIN_VELOCITY) {
                    finishWithAnim(true);
                    return true;
                }
                if (mStoryLists != null) {
                    // On the first page, a rightward fling (positive x) faster than 600 px/s
                    // closes the screen; on the last page, only a leftward one does. A
                    // single-story list matches only the first-page branch.
                    if (mCurrentItem == 0) {
                        if (xVelocity > FLING_MIN_VELOCITY) {
                            finishWithAnim(false);
                            return true;
                        }
                    } else if (mCurrentItem == mStoryLists.size() - 1 && xVelocity < 0) {
                        if (Math.abs(xVelocity) > FLING_MIN_VELOCITY) {
                            finishWithAnim(false);
                            return true;
                        }
                    }
                }
                break;
        }
        // Other events, and UP events that did not close the screen, dispatch normally so the
        // pager still swipes.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the shared close path and is logged with the "other" reason.
        finishWithAnim(false);
    }

    /**
     * fromSlide is true only for the downward drag. The method logs the close reason, notifies
     * subscribers through event_story_page_finish, sets the bottom exit animation and finishes.
     */
    public void finishWithAnim(boolean fromSlide) {
        ArrayMap<String, String> args = new ArrayMap<>();
        if (fromSlide) {
            args.put("story_detail_close", "slide");
        } else {
            args.put("story_detail_close", "other");
        }
        DataCollectionManager.onEventWithParams("30000206", "2128", args);
        EventBusUtils.postEvent("event_story_page_finish");
        overridePendingTransition(0, R.anim.activity_bottom_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the tag and resets the shared player created in onCreate.
        if (mVideoPlayer != null) {
            mVideoPlayer.setTag(null);
            mVideoPlayer.reset();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        // Paired with registerSafely in onCreate.
        EventBusUtils.unregisterSafely(this);
    }
}
