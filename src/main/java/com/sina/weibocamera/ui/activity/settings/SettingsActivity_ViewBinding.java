/*
 * Connects a settings screen's widgets to fields of SettingsActivity. The constructor looks up
 * each view by its resource id under a given root view and stores it in the matching field. unbind
 * sets all fourteen of those fields back to null. The target reference is the only state, and it
 * records whether the bindings are still live.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.weibo.common.widget.toggle.SwitchButton;

public class SettingsActivity_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and nulled by the first unbind call, so null means the bindings have
     * already been released.
     */
    private SettingsActivity target;

    /**
     * Each lookup throws if the id is absent under the view or the view is not of the requested
     * class, and the quoted field name appears in that error.
     */
    public SettingsActivity_ViewBinding(SettingsActivity target, View view) {
        this.target = target;

        target.mVideoMode = Utils.findRequiredViewAsType(view, R.id.video_mode, "field 'mVideoMode'", TextView.class);

        target.mModeText = Utils.findRequiredViewAsType(view, R.id.mode_text, "field 'mModeText'", TextView.class);

        target.mPrivacy = Utils.findRequiredViewAsType(view, R.id.privacy, "field 'mPrivacy'", TextView.class);

        // Four of the toggles are bound as SwitchButton, and the rest as TextView.
        target.mCheckBoxPicture = Utils.findRequiredViewAsType(view, R.id.checkbox_save_picture, "field 'mCheckBoxPicture'", SwitchButton.class);

        target.mCache = Utils.findRequiredViewAsType(view, R.id.cache, "field 'mCache'", TextView.class);

        target.mCacheSize = Utils.findRequiredViewAsType(view, R.id.cache_size_text, "field 'mCacheSize'", TextView.class);

        target.mDanmukuCheckBox = Utils.findRequiredViewAsType(view, R.id.danmaku_checkbox, "field 'mDanmukuCheckBox'", SwitchButton.class);

        target.mCheckbox = Utils.findRequiredViewAsType(view, R.id.checkbox, "field 'mCheckbox'", SwitchButton.class);

        target.mBlacklist = Utils.findRequiredViewAsType(view, R.id.blacklist, "field 'mBlacklist'", TextView.class);

        target.mFeedback = Utils.findRequiredViewAsType(view, R.id.feedback, "field 'mFeedback'", TextView.class);

        target.mAbout = Utils.findRequiredViewAsType(view, R.id.about, "field 'mAbout'", TextView.class);

        target.mExit = Utils.findRequiredViewAsType(view, R.id.exit, "field 'mExit'", TextView.class);
        target.mWatermarkCheckbox = Utils.findRequiredViewAsType(view, R.id.watermark_checkbox, "field 'mWatermarkCheckbox'", SwitchButton.class);
        target.mPushSetting = Utils.findRequiredViewAsType(view, R.id.push_setting, "field 'mPushSetting'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;

        // A second unbind call fails here, so it cannot null the fields twice.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Dropping these references stops the activity from keeping the old view tree reachable
        // after unbinding.
        target.mVideoMode = null;

        target.mModeText = null;

        target.mPrivacy = null;

        target.mCheckBoxPicture = null;

        target.mCache = null;

        target.mCacheSize = null;

        target.mDanmukuCheckBox = null;

        target.mCheckbox = null;

        target.mBlacklist = null;

        target.mFeedback = null;

        target.mAbout = null;

        target.mExit = null;

        target.mWatermarkCheckbox = null;

        target.mPushSetting = null;
    }
}
