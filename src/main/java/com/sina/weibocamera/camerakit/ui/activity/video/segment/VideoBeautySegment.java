/*
 * Controls the filter strip and the beauty levels of the edit screen; it reads and writes the
 * shared model and applies each choice to model.player. The constructor binds the views, puts the
 * model's filter and four levels back onto the player, and opens the filter tab. One radio group
 * serves whichever beauty tab is current. Selecting a tab checks the radio for that tab's stored
 * level, and a change of check writes the new level to the model and re-applies the matching
 * FilterManager2 filter. Opening the tool sends onHide to the state listener, and closing it sends
 * onShow.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentStateListener;
import com.sina.weibocamera.camerakit.ui.adapter.VideoFiltersAdapter;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;
import com.weibo.image.core.filter.Filter;

import java.util.List;

/**
 * Filter and beauty of the clip: a filter strip and four beauty levels (whitening, skin smoothing,
 * face slimming, bigger eyes, 0 to 5). Choices go into the model and onto the player at once.
 */
public class VideoBeautySegment extends BasePresenter2<VideoSegmentModel> {
    /**
     * The tab index also decides which model level getLevel and setLevel read or write; TAB_FILTER
     * has no level.
     */
    private static final int TAB_FILTER = 0;
    private static final int TAB_WHITE = 1;
    private static final int TAB_BUFFING = 2;
    private static final int TAB_FACE = 3;
    private static final int TAB_EYE = 4;

    @BindView(R.id.beauty_btn)
    TextView mBeautyBtn;
    @BindView(R.id.filter_mask)
    View mFilterShowMask;
    @BindView(R.id.posted_beauty_tool)
    View mToolRootView;
    @BindView(R.id.beauty_level_group)
    RadioGroup mBeautifyGroup;
    @BindView(R.id.current_filter_name)
    TextView mCurrentFilterName;
    @BindView(R.id.filter_gallery)
    RecyclerView mRecyclerView;
    @BindView(R.id.filter_btn)
    TextView mFilterTab;
    @BindView(R.id.white_btn)
    TextView mWhiteTab;
    @BindView(R.id.buffing_btn)
    TextView mBuffingTab;
    @BindView(R.id.shape_face_btn)
    TextView mShapeFaceTab;
    @BindView(R.id.eye_btn)
    TextView mEyeTab;

    /**
     * Radio ids indexed by level, so a position in this array is a level value from 0 to 5.
     */
    private static final int[] LEVEL_IDS = {R.id.level_0, R.id.level_1, R.id.level_2, R.id.level_3,
            R.id.level_4, R.id.level_5};

    private SegmentStateListener stateListener;
    private VideoFiltersAdapter mFiltersAdapter;
    /**
     * Decides which level the shared radio group edits.
     */
    private int mCurrentTab = TAB_FILTER;

    public VideoBeautySegment(BaseActivity activity, VideoSegmentModel model) {
        super(activity, model);
        ButterKnife.bind(this, activity);

        mBeautyBtn.setOnClickListener(v -> showTool(true));
        mFilterShowMask.setOnClickListener(v -> showTool(false));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Each filter item is 3/16 of the screen width wide; on a 1080 px screen that is 202.5 px.
        // A click looks up the filter by its position in the manager's list.
        mFiltersAdapter = new VideoFiltersAdapter((vh, position, data) -> useFilter(getFilters().get(position)),
                activity.getResources().getDisplayMetrics().widthPixels * 3.0f / 16.0f);
        mRecyclerView.setAdapter(mFiltersAdapter);

        mFilterTab.setOnClickListener(v -> selectTab(TAB_FILTER));
        mWhiteTab.setOnClickListener(v -> selectTab(TAB_WHITE));
        mBuffingTab.setOnClickListener(v -> selectTab(TAB_BUFFING));
        mShapeFaceTab.setOnClickListener(v -> selectTab(TAB_FACE));
        mEyeTab.setOnClickListener(v -> selectTab(TAB_EYE));
        // Scans the ids for the checked one; an id not in the array, such as -1 after the check is
        // cleared, sets nothing.
        mBeautifyGroup.setOnCheckedChangeListener((group, checkedId) -> {
            for (int level = 0; level < LEVEL_IDS.length; level++) {
                if (LEVEL_IDS[level] == checkedId) {
                    setLevel(mCurrentTab, level);
                }
            }
        });

        // A draft or the camera may bring a filter and levels along.
        FilterExt filter = FilterManager2.getInstance().findFilterInListTwo(model.getFilterId());
        // A stored id with no matching filter leaves the player's main filter unchanged.
        if (filter != null) {
            useFilter(filter);
        }
        // A model level of 0 removes the matching filter from the player instead of adding it.
        applyLevel(FilterManager2.getInstance().getGroupTwoWhitening(), model.getWhiteLevel());
        applyLevel(FilterManager2.getInstance().getGroupTwoSkinSmoothing(), model.getSkinLevel());
        applyLevel(FilterManager2.getInstance().getGroupTwoSlimFace(), model.getFaceLevel());
        applyLevel(FilterManager2.getInstance().getGroupTwoBigEye(), model.getEyesLevel());
        // Selecting the filter tab last shows the strip and hides the level group.
        selectTab(TAB_FILTER);
    }

    public void setStateListener(SegmentStateListener stateListener) {
        this.stateListener = stateListener;
    }

    private List<FilterExt> getFilters() {
        return FilterManager2.getInstance().getFilterListTwo();
    }

    /**
     * The tool replaces the publish bar while it is open.
     */
    private void showTool(boolean show) {
        mToolRootView.setVisibility(show ? View.VISIBLE : View.GONE);
        mFilterShowMask.setVisibility(show ? View.VISIBLE : View.GONE);
        // Without a listener the tool still opens and closes; only the notice is skipped.
        if (stateListener != null) {
            if (show) {
                stateListener.onHide();
            } else {
                stateListener.onShow();
            }
        }
    }

    private void selectTab(int tab) {
        mCurrentTab = tab;
        mFilterTab.setSelected(tab == TAB_FILTER);
        mWhiteTab.setSelected(tab == TAB_WHITE);
        mBuffingTab.setSelected(tab == TAB_BUFFING);
        mShapeFaceTab.setSelected(tab == TAB_FACE);
        mEyeTab.setSelected(tab == TAB_EYE);
        mRecyclerView.setVisibility(tab == TAB_FILTER ? View.VISIBLE : View.GONE);
        mBeautifyGroup.setVisibility(tab == TAB_FILTER ? View.GONE : View.VISIBLE);
        if (tab != TAB_FILTER) {
            // The stored level is clamped to 0..5 before indexing. An in-range level checks its
            // own radio, and setLevel then returns early as unchanged; a stored 7 checks level_5,
            // which writes 5 back to the model.
            mBeautifyGroup.check(LEVEL_IDS[Math.max(0, Math.min(5, getLevel(tab)))]);
        }
    }

    private void useFilter(FilterExt filter) {
        // The filter goes onto the player first, then its id goes into the model so a draft can
        // restore it.
        model.player.setMainFilter(filter);
        model.setFilterId(filter.getId());
        mCurrentFilterName.setText(filter.getName());
        // indexOf gives -1 when the filter is not in the manager's list.
        mFiltersAdapter.setSelectPosition(getFilters().indexOf(filter));
    }

    private int getLevel(int tab) {
        switch (tab) {
            case TAB_WHITE:
                return model.getWhiteLevel();
            case TAB_BUFFING:
                return model.getSkinLevel();
            case TAB_FACE:
                return model.getFaceLevel();
            case TAB_EYE:
                return model.getEyesLevel();
            default:
                // The filter tab has no level and reads as 0.
                return 0;
        }
    }

    private void setLevel(int tab, int level) {
        // Returning early on an unchanged level means re-checking the same radio touches neither
        // the model nor the player.
        if (getLevel(tab) == level) {
            return;
        }
        switch (tab) {
            case TAB_WHITE:
                model.setWhiteLevel(level);
                applyLevel(FilterManager2.getInstance().getGroupTwoWhitening(), level);
                break;
            case TAB_BUFFING:
                model.setSkinLevel(level);
                applyLevel(FilterManager2.getInstance().getGroupTwoSkinSmoothing(), level);
                break;
            case TAB_FACE:
                model.setFaceLevel(level);
                applyLevel(FilterManager2.getInstance().getGroupTwoSlimFace(), level);
                break;
            case TAB_EYE:
                model.setEyesLevel(level);
                applyLevel(FilterManager2.getInstance().getGroupTwoBigEye(), level);
                break;
            default:
                break;
        }
    }

    /**
     * Level 0 takes the beauty filter off the player.
     */
    private void applyLevel(Filter filter, int level) {
        // When the manager has no such beauty filter, both adding and removing are skipped.
        if (filter == null) {
            return;
        }
        if (level > 0) {
            // Levels 1 to 5 set the adjuster's strength before the filter is added to the player.
            filter.getAdjuster().adjust(level);
            model.player.addFilter(filter);
        } else {
            model.player.removeFilter(filter);
        }
    }
}
