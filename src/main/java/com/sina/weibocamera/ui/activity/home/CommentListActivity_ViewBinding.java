/*
 * Binds the comment list screen's views into the fields of a CommentListActivity by resource id,
 * and clears them again on unbind. The constructor looks each view up inside the given source view
 * and fails at once if an id is missing or the view has the wrong type. unbind nulls every field
 * it set and accepts only one call, because the first call drops the target reference.
 */
package com.sina.weibocamera.ui.activity.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.ui.view.EmotionView;

public class CommentListActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity only between construction and unbind; null afterwards marks the bindings
     * as cleared.
     */
    private CommentListActivity target;

    public CommentListActivity_ViewBinding(CommentListActivity target, View source) {
        this.target = target;

        // findRequiredView throws when the id is not found under source, and the quoted text names
        // the field in that error; mRootView is a plain View, so no type check applies.
        target.mRootView = Utils.findRequiredView(source, R.id.root_layout, "field 'mRootView'");
        // The AsType lookups also cast to the given class, so a layout whose view has another type
        // fails here rather than at first use.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
        target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'mInputLayout'", RelativeLayout.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.reply_edit, "field 'mEditText'", EditText.class);
        target.mSendButton = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'mSendButton'", TextView.class);
        target.mInputToolBar = Utils.findRequiredViewAsType(source, R.id.input_toolbar_layout, "field 'mInputToolBar'", LinearLayout.class);
        target.mEmotionButton = Utils.findRequiredViewAsType(source, R.id.emotion_btn, "field 'mEmotionButton'", ImageView.class);
        target.mAtButton = Utils.findRequiredViewAsType(source, R.id.at_btn, "field 'mAtButton'", ImageView.class);
        target.mEmotionView = Utils.findRequiredViewAsType(source, R.id.emotion_view, "field 'mEmotionView'", EmotionView.class);
        target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field nulled before the views are cleared, so a
        // second unbind hits the null check and throws instead of clearing again.
        CommentListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootView = null;
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mInputLayout = null;
        target.mEditText = null;
        target.mSendButton = null;
        target.mInputToolBar = null;
        target.mEmotionButton = null;
        target.mAtButton = null;
        target.mEmotionView = null;
        target.mBottomLayout = null;
    }
}
