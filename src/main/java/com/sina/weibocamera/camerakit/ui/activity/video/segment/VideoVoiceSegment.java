/*
 * Toggles whether the edited video keeps its original sound. A tap flips the model's keep-voice
 * flag, logs an event, and calls updateSoundIcon, which picks the on or off drawable and mutes or
 * unmutes model.player to match. refresh runs the same update without flipping the flag, so the
 * icon and the player can be resynced with the current value.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.util.DensityUtil;

public class VideoVoiceSegment extends BasePresenter2<VideoSegmentModel> {

    @BindView(R.id.sound_btn)
    TextView mSoundButton;


    public VideoVoiceSegment(BaseActivity activity, VideoSegmentModel model) {
        super(activity, model);

        ButterKnife.bind(this, activity);

        initSoundButton();
    }

    private void initSoundButton() {
        mSoundButton.setOnClickListener(v -> {
            model.setKeepVoice(!model.isKeepVoice());
            updateSoundIcon();


            DataCollectionManager.onEvent("30000013", "853");
        });
    }

    private void updateSoundIcon() {

        // The icon is 42 dp converted to pixels; setCompoundDrawables uses the bounds set on the
        // drawable, so they are set before the icon goes on top of the text.
        int realSize = DensityUtil.dpToPx(42.0F);

        if (!model.isKeepVoice()) {
            Drawable dr = activity.getResources().getDrawable(R.drawable.selector_video_sound_off);
            dr.setBounds(0, 0, realSize, realSize);
            mSoundButton.setCompoundDrawables(null, dr, null, null);

            model.player.mute();
        } else {
            Drawable dr = activity.getResources().getDrawable(R.drawable.selector_video_sound_on);
            dr.setBounds(0, 0, realSize, realSize);
            mSoundButton.setCompoundDrawables(null, dr, null, null);

            model.player.unmute();
        }
    }

    public void refresh() {
        updateSoundIcon();
    }
}
