/*
 * Shows or hides the editor's top and right bars in step with the player state: onBegin makes both
 * visible, and onEnd sets them to GONE so they leave the layout. It keeps no state of its own
 * beyond the two views bound from the activity.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.PlayerStateListener;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;

public class VideoToolbarSegment extends BasePresenter2<VideoSegmentModel> implements
        PlayerStateListener {

    @BindView(R.id.process_topbar)
    View mTopBar;

    @BindView(R.id.process_rightbar)
    View mRightBar;

    public VideoToolbarSegment(BaseActivity activity, VideoSegmentModel videoSegmentModel) {
        super(activity, videoSegmentModel);

        ButterKnife.bind(this, activity);
    }

    @Override
    public void onBegin() {
        mTopBar.setVisibility(View.VISIBLE);
        mRightBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEnd() {
        mTopBar.setVisibility(View.GONE);
        mRightBar.setVisibility(View.GONE);
    }
}
