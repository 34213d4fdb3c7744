/*
 * Binds the views of a picture detail layout into fields of a PictureDetailActivity and later
 * clears them. The constructor looks up each required id under a source view and stores it in the
 * matching activity field. unbind drops the target and nulls all eleven fields. Binding must
 * happen before the activity reads those fields, and each binding can be unbound only once.
 */
package com.sina.weibocamera.ui.activity.picture;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.EmotionView;
import com.sina.weibocamera.ui.view.SwipeRefreshLayout;

public class PictureDetailActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind runs; a null value afterwards marks this binding as cleared.
     */
    private PictureDetailActivity target;

    /**
     * Uses the window's decor view as the search root, so every id must exist somewhere in the
     * activity's window.
     */
    public PictureDetailActivity_ViewBinding(PictureDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PictureDetailActivity_ViewBinding(PictureDetailActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is absent. The typed variant
        // also checks the view's class, so a layout change must keep both the id and the widget
        // type.
        target.mRootView = Utils.findRequiredView(source, R.id.root_layout, "field 'mRootView'");
        target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshView'", SwipeRefreshLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lists, "field 'mListView'", ListView.class);
        target.sendContent = Utils.findRequiredViewAsType(source, R.id.reply_edit, "field 'sendContent'", EditText.class);
        target.emotionView = Utils.findRequiredViewAsType(source, R.id.emotion_btn, "field 'emotionView'", ImageView.class);
        target.atView = Utils.findRequiredViewAsType(source, R.id.at_btn, "field 'atView'", ImageView.class);
        target.commentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'commentLayout'", RelativeLayout.class);
        target.mEmotionView = Utils.findRequiredViewAsType(source, R.id.emotion_view, "field 'mEmotionView'", EmotionView.class);
        target.mSendBtn = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'mSendBtn'", TextView.class);
        target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomLayout'", LinearLayout.class);
        target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'mInputLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PictureDetailActivity target = this.target;
        // The target is read and nulled first, so a second unbind throws instead of quietly doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootView = null;
        target.mRefreshView = null;
        target.mListView = null;
        target.sendContent = null;
        target.emotionView = null;
        target.atView = null;
        target.commentLayout = null;
        target.mEmotionView = null;
        target.mSendBtn = null;
        target.mBottomLayout = null;
        target.mInputLayout = null;
    }
}
