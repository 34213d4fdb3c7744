/*
 * Fills the view fields of a FeedListActivity from its layout and clears them again later. bind
 * creates the unbinder first, then looks up each of the ten required views by resource id through
 * the Finder, casts it to the field's type and assigns it, and returns the unbinder.
 * TargetUnbinder keeps the target and nulls the same ten fields when unbind is called. An unbinder
 * can be used once: a second unbind call throws.
 */
package com.sina.weibocamera.ui.activity.feed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.topic.TopicPasterView;

public class FeedListActivity$$ViewBinder<T extends FeedListActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder takes hold of the target before any lookup; the quoted field name passed
        // with each id is the label the Finder uses if that view is missing or has the wrong type.
        TargetUnbinder<T> unbinder = createUnbinder(target);
        target.mActionBar = finder.castView((View) finder.findRequiredView(source, R.id.feed_actionbar, "field 'mActionBar'"), R.id.feed_actionbar, "field 'mActionBar'");
        target.mRefreshLayout = finder.castView((View) finder.findRequiredView(source, R.id.refresh_layout, "field 'mRefreshLayout'"), R.id.refresh_layout, "field 'mRefreshLayout'");
        target.mListView = finder.castView((View) finder.findRequiredView(source, R.id.lists, "field 'mListView'"), R.id.lists, "field 'mListView'");
        target.mLine = finder.castView((View) finder.findRequiredView(source, R.id.line, "field 'mLine'"), R.id.line, "field 'mLine'");
        target.mEmotionBtn = finder.castView((View) finder.findRequiredView(source, R.id.emotion_btn, "field 'mEmotionBtn'"), R.id.emotion_btn, "field 'mEmotionBtn'");
        target.mReplyEdit = finder.castView((View) finder.findRequiredView(source, R.id.reply_edit, "field 'mReplyEdit'"), R.id.reply_edit, "field 'mReplyEdit'");
        target.mAtBtn = finder.castView((View) finder.findRequiredView(source, R.id.at_btn, "field 'mAtBtn'"), R.id.at_btn, "field 'mAtBtn'");
        target.commentLayout = finder.castView((View) finder.findRequiredView(source, R.id.comment_layout, "field 'commentLayout'"), R.id.comment_layout, "field 'commentLayout'");
        target.pasterView = finder.castView((View) finder.findRequiredView(source, R.id.paster_view, "field 'pasterView'"), R.id.paster_view, "field 'pasterView'");
        target.mEmptyView = finder.castView((View) finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'"), R.id.empty_view, "field 'mEmptyView'");
        return unbinder;
    }

    /**
     * Separate hook so a subclass can supply its own TargetUnbinder for the same target.
     */
    protected TargetUnbinder<T> createUnbinder(T target) {
        return new TargetUnbinder<>(target);
    }

    /**
     * Holds the bound activity until unbind, which must null exactly the fields bind assigned.
     */
    protected static class TargetUnbinder<T extends FeedListActivity> implements Unbinder {
        private T target;

        protected TargetUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target is set to null at the end of the first unbind, so any repeat call ends up
            // here.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mActionBar = null;
            target.mRefreshLayout = null;
            target.mListView = null;
            target.mLine = null;
            target.mEmotionBtn = null;
            target.mReplyEdit = null;
            target.mAtBtn = null;
            target.commentLayout = null;
            target.pasterView = null;
            target.mEmptyView = null;
            // Dropping the activity reference stops the unbinder from keeping it reachable after
            // unbinding.
            target = null;
        }

    }
}
