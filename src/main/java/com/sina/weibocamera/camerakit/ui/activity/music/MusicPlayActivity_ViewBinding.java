/*
 * Binds the views of the music play screen to the activity's fields and clears them again. The
 * constructor looks up each view by its id in the given source view and stores it, cast to the
 * field's type, on the target. unbind nulls the same fields and drops the target, so the activity
 * no longer holds the views. Construction must come first, and unbind may run only once for each
 * instance.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.view.music.MusicWaveView;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.ObservableScrollView;
import com.sina.weibocamera.common.view.RoundedImageView;

public class MusicPlayActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled. unbind sets it to null, and that null is how a second
     * unbind call is detected.
     */
    private MusicPlayActivity target;

    /**
     * Each lookup is required: with ButterKnife's Utils, a missing id or a view of the wrong type
     * throws, and the quoted field name goes into the error message. A layout lacking any of these
     * ids fails here instead of leaving a null field.
     */
    public MusicPlayActivity_ViewBinding(MusicPlayActivity target, View source) {
        this.target = target;

        target.mSongCover = Utils.findRequiredViewAsType(source, R.id.song_cover, "field 'mSongCover'", RoundedImageView.class);
        target.mSongName = Utils.findRequiredViewAsType(source, R.id.song_name, "field 'mSongName'", TextView.class);
        target.mSingerName = Utils.findRequiredViewAsType(source, R.id.singer_name, "field 'mSingerName'", TextView.class);
        target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTime'", TextView.class);
        target.mBg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'mBg'", ImageView.class);
        // The field names here do not match their ids: the toolbar navigation view goes to
        // mCancel, and the toolbar menu layout goes to mCutMusic.
        target.mCancel = Utils.findRequiredViewAsType(source, R.id.toolbar_navigation, "field 'mCancel'", ImageView.class);
        target.mCutMusic = Utils.findRequiredViewAsType(source, R.id.toolbar_menu_layout, "field 'mCutMusic'", LinearLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mEmptyView'", ErrorView.class);
        target.mPlayView = Utils.findRequiredViewAsType(source, R.id.play_view, "field 'mPlayView'", ImageView.class);
        target.mAnimationView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mAnimationView'", LottieAnimationView.class);
        target.mWaveScroll = Utils.findRequiredViewAsType(source, R.id.wave_view_scroll, "field 'mWaveScroll'", ObservableScrollView.class);
        target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'mWaveView'", MusicWaveView.class);
        target.mTip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'mTip'", TextView.class);
        target.mStartPoint = Utils.findRequiredViewAsType(source, R.id.start_point, "field 'mStartPoint'", TextView.class);
    }

    @Override
    public void unbind() {
        MusicPlayActivity target = this.target;
        // The target is read and cleared before the fields, so a repeat call finds null and throws
        // instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSongCover = null;
        target.mSongName = null;
        target.mSingerName = null;
        target.mTotalTime = null;
        target.mBg = null;
        target.mCancel = null;
        target.mCutMusic = null;
        target.mEmptyView = null;
        target.mPlayView = null;
        target.mAnimationView = null;
        target.mWaveScroll = null;
        target.mWaveView = null;
        target.mTip = null;
        target.mStartPoint = null;
    }
}
