/*
 * Fills HotTopicItem's three TextView fields by looking up required views by id in the given row
 * view, and nulls them again in unbind. findRequiredViewAsType throws if a view is missing or has
 * the wrong type, so a row layout without these ids fails at bind time.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class HotTopicItem_ViewBinding implements Unbinder {
    private HotTopicItem target;

    public HotTopicItem_ViewBinding(HotTopicItem target, View source) {
        this.target = target;

        target.mTopicTitle = Utils.findRequiredViewAsType(source, R.id.topic_title, "field 'mTopicTitle'", TextView.class);
        target.mTopicDes = Utils.findRequiredViewAsType(source, R.id.topic_des, "field 'mTopicDes'", TextView.class);
        target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
    }

    @Override
    public void unbind() {
        HotTopicItem target = this.target;
        // target is cleared before the fields, so a second unbind throws instead of silently
        // passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopicTitle = null;
        target.mTopicDes = null;
        target.mVideoCount = null;
    }
}
