/*
 * Butter Knife binder for FeedDetailActivity: bind looks up each required view by id in the
 * source, casts it to the field's type and stores it in the matching field, then returns an
 * unbinder. The unbinder keeps the activity until its first unbind call and then nulls those same
 * fields. A second unbind call throws.
 */
package com.sina.weibocamera.ui.activity.feed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.EmotionView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public class FeedDetailActivity$$ViewBinder<T extends FeedDetailActivity> implements ViewBinder<T> {
    /**
     * Each field goes through findRequiredView and then castView, and both get the field
     * description that appears in their error messages, so a missing or wrongly typed view stops
     * binding at that field. The unbinder is created before any field is set and returned after
     * the last one.
     */
    @Override
    public Unbinder bind(butterknife.internal.Finder finder, final T target, Object source) {
        ViewUnbinder<T> unbinder = createUnbinder(target);
        target.mRootView = (View) finder.findRequiredView(source, R.id.root_layout, "field 'mRootView'");
        target.mActionBar = (ActionBar) finder.castView((View) finder.findRequiredView(source, R.id.feed_actionbar, "field 'mActionBar'"), R.id.feed_actionbar, "field 'mActionBar'");
        target.mRefreshView = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.refresh_layout, "field 'mRefreshView'"), R.id.refresh_layout, "field 'mRefreshView'");
        target.mListView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.lists, "field 'mListView'"), R.id.lists, "field 'mListView'");
        target.sendContent = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.reply_edit, "field 'sendContent'"), R.id.reply_edit, "field 'sendContent'");
        target.emotionView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.emotion_btn, "field 'emotionView'"), R.id.emotion_btn, "field 'emotionView'");
        target.mTopicView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.topic_btn, "field 'mTopicView'"), R.id.topic_btn, "field 'mTopicView'");
        target.atView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.at_btn, "field 'atView'"), R.id.at_btn, "field 'atView'");
        target.commentLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.comment_layout, "field 'commentLayout'"), R.id.comment_layout, "field 'commentLayout'");
        target.mEmotionView = (EmotionView) finder.castView((View) finder.findRequiredView(source, R.id.emotion_view, "field 'mEmotionView'"), R.id.emotion_view, "field 'mEmotionView'");
        target.mEmptyView = (NoDataBackgroundView) finder.castView((View) finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'"), R.id.empty_view, "field 'mEmptyView'");
        target.mSendBtn = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.send_btn, "field 'mSendBtn'"), R.id.send_btn, "field 'mSendBtn'");
        target.mBottomLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.bottom_layout, "field 'mBottomLayout'"), R.id.bottom_layout, "field 'mBottomLayout'");
        target.mInputLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.input_layout, "field 'mInputLayout'"), R.id.input_layout, "field 'mInputLayout'");
        return unbinder;
    }

    /**
     * Protected, so a subclass binder can return an unbinder that also clears its own fields.
     */
    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    /**
     * Holds the activity only between bind and the first unbind; after that the reference is
     * dropped.
     */
    protected static class ViewUnbinder<T extends FeedDetailActivity> implements Unbinder {
        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Because target is nulled after the first unbind, a repeated call lands here instead
            // of clearing fields twice.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            unbind(target);
            target = null;
        }

        /**
         * Clears the same fourteen fields that bind set, so no bound view is still referenced by
         * the activity afterwards.
         */
        protected void unbind(T target) {
            target.mRootView = null;
            target.mActionBar = null;
            target.mRefreshView = null;
            target.mListView = null;
            target.sendContent = null;
            target.emotionView = null;
            target.mTopicView = null;
            target.atView = null;
            target.commentLayout = null;
            target.mEmotionView = null;
            target.mEmptyView = null;
            target.mSendBtn = null;
            target.mBottomLayout = null;
            target.mInputLayout = null;
        }
    }
}
