/*
 * Looks up the seven views of a music row inside the row's root view, assigns them to the item,
 * and clears them on unbind. MusicItem.bindView triggers this through ButterKnife.bind, so every
 * lookup must succeed before bindItem can use the views.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.view.loading.MaterialLoadingView;

public class MusicItem_ViewBinding implements Unbinder {
    private MusicItem target;

    public MusicItem_ViewBinding(MusicItem target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent from the row layout or belongs to a view
        // of a different class, so the item layout must contain all seven ids.
        target.mCoverImage = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCoverImage'", ImageView.class);
        target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.play, "field 'mPlayButton'", ImageView.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoadingView'", MaterialLoadingView.class);
        target.mSongNameText = Utils.findRequiredViewAsType(source, R.id.song_name, "field 'mSongNameText'", TextView.class);
        target.mSingerNameText = Utils.findRequiredViewAsType(source, R.id.singer_name, "field 'mSingerNameText'", TextView.class);
        target.mDurationText = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDurationText'", TextView.class);
        target.mUseButton = Utils.findRequiredViewAsType(source, R.id.use, "field 'mUseButton'", ImageView.class);
    }

    @Override
    public void unbind() {
        MusicItem target = this.target;
        // Setting target to null first makes a repeated unbind throw instead of quietly doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCoverImage = null;
        target.mPlayButton = null;
        target.mLoadingView = null;
        target.mSongNameText = null;
        target.mSingerNameText = null;
        target.mDurationText = null;
        target.mUseButton = null;
    }
}
