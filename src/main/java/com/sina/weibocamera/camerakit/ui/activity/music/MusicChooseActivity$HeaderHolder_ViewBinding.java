/*
 * Binds the header holder's tag pager and its indicator from the header view, then releases them
 * on unbind. The constructor does the lookups, and only one unbind per instance is allowed.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.view.ViewPagerIndicator;

public class MusicChooseActivity$HeaderHolder_ViewBinding implements Unbinder {
    private MusicChooseActivity.HeaderHolder target;

    public MusicChooseActivity$HeaderHolder_ViewBinding(MusicChooseActivity.HeaderHolder target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.tag_pager, "field 'mViewPager'", ViewPager.class);
        target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.tag_indicator, "field 'mPagerIndicator'", ViewPagerIndicator.class);
    }

    @Override
    public void unbind() {
        MusicChooseActivity.HeaderHolder target = this.target;
        // Target is set to null before the fields are cleared, so a second unbind finds null and
        // throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mPagerIndicator = null;
    }
}
