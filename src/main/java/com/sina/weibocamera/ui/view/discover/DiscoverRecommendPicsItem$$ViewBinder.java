/*
 * Butter Knife view binder for DiscoverRecommendPicsItem. bind looks up ten required child views
 * in the given source by resource id, casts each one to the type of its target field and stores it
 * in that field. It then returns an unbinder that holds the target. Within this class,
 * createUnbinder is the only place the unbinder is built, so a subclass can override it to return
 * its own InnerUnbinder subtype.
 */
package com.sina.weibocamera.ui.view.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

public class DiscoverRecommendPicsItem$$ViewBinder<T extends DiscoverRecommendPicsItem> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created first, but it is only returned after every field below has been
        // assigned.
        InnerUnbinder<T> unbinder =
                createUnbinder(target);
        View view;
        // Each lookup pairs findRequiredView with castView. The description string names the
        // field, so the library's error for a missing view or a view of the wrong class points at
        // it. Each lookup is independent of the others.
        view = (View) finder.findRequiredView(source, R.id.user_portrait, "field 'mPortrait'");
        {
            target.mPortrait = (UserHeadRoundedImageView) finder.castView(view, R.id.user_portrait, "field 'mPortrait'");
        }


        view = (View) finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
        {
            target.mUserName = (TextView) finder.castView(view, R.id.user_name, "field 'mUserName'");
        }


        view = (View) finder.findRequiredView(source, R.id.user_release_time, "field 'mUserReleaseTime'");
        {
            target.mUserReleaseTime = (TextView) finder.castView(view, R.id.user_release_time, "field 'mUserReleaseTime'");
        }


        view = (View) finder.findRequiredView(source, R.id.top_image, "field 'topImage'");
        {
            target.topImage = (ImageView) finder.castView(view, R.id.top_image, "field 'topImage'");
        }


        view = (View) finder.findRequiredView(source, R.id.user_info, "field 'mUserInfo'");
        {
            target.mUserInfo = (RelativeLayout) finder.castView(view, R.id.user_info, "field 'mUserInfo'");
        }


        view = (View) finder.findRequiredView(source, R.id.pic_content, "field 'mPicContent'");
        {
            target.mPicContent = (ImageView) finder.castView(view, R.id.pic_content, "field 'mPicContent'");
        }


        view = (View) finder.findRequiredView(source, R.id.like_pic, "field 'mLikePic'");
        {
            target.mLikePic = (ImageView) finder.castView(view, R.id.like_pic, "field 'mLikePic'");
        }


        view = (View) finder.findRequiredView(source, R.id.like_num, "field 'mLikeNum'");
        {
            target.mLikeNum = (TextView) finder.castView(view, R.id.like_num, "field 'mLikeNum'");
        }


        view = (View) finder.findRequiredView(source, R.id.like_btn, "field 'mLikeBtn'");
        {
            target.mLikeBtn = (LinearLayout) finder.castView(view, R.id.like_btn, "field 'mLikeBtn'");
        }


        view = (View) finder.findRequiredView(source, R.id.feed_container, "field 'mFeedContainer'");
        {
            target.mFeedContainer = (LinearLayout) finder.castView(view, R.id.feed_container, "field 'mFeedContainer'");
        }


        return unbinder;
    }

    /**
     * This is kept protected and separate from bind so that subclasses can supply a different
     * unbinder.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds the bound target until unbind is called. The class is static, so it keeps no reference
     * to the binder instance.
     */
    protected static class InnerUnbinder<T extends DiscoverRecommendPicsItem> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Only this unbinder's reference to the target is dropped; the view fields assigned in
            // bind stay set on the target.
            target = null;
        }

    }
}
