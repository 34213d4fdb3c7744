/*
 * Fills TopicActivity.HeaderHolder's background ImageView and text TextView from the header view
 * by id, and nulls both in unbind. findRequiredViewAsType throws when an id is missing or the view
 * has the wrong type, and unbind throws if called twice.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class TopicActivity$HeaderHolder_ViewBinding implements Unbinder {
    private TopicActivity.HeaderHolder target;

    public TopicActivity$HeaderHolder_ViewBinding(TopicActivity.HeaderHolder target, View source) {
        this.target = target;

        target.background = Utils.findRequiredViewAsType(source, R.id.topic_background, "field 'background'", ImageView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        TopicActivity.HeaderHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.background = null;
        target.text = null;
    }
}
