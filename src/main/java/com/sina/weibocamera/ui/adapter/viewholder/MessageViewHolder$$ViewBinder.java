/*
 * Implements the ButterKnife ViewBinder contract for MessageViewHolder. bind looks up each of the
 * eight views by id in source through the Finder, casts it to its field's type and assigns it
 * directly to the target's public fields, then returns an Unbinder. The field-name strings are
 * passed to the Finder only as labels for its reports about a missing view or a wrong type.
 * createUnbinder lets a subclass supply its own Unbinder. Unbinding only drops the Unbinder's
 * reference to the target; the target's view fields keep their values.
 */
package com.sina.weibocamera.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.PictureView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

public class MessageViewHolder$$ViewBinder<T extends MessageViewHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder,
                                     final T target, Object source) {
        ViewBinderUnbinder<T> unbinder = createUnbinder(target);

        target.mTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.content, "field 'mTextView'"), R.id.content, "field 'mTextView'");
        target.mUserHead = (UserHeadRoundedImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_head, "field 'mUserHead'"), R.id.user_head, "field 'mUserHead'");
        target.mUserName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'mUserName'"), R.id.name, "field 'mUserName'");
        target.mTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.time, "field 'mTime'"), R.id.time, "field 'mTime'");
        target.mPic0 = (PictureView) finder.castView((View) finder.findRequiredView(source, R.id.image_pic_0, "field 'mPic0'"), R.id.image_pic_0, "field 'mPic0'");
        target.mPic1 = (PictureView) finder.castView((View) finder.findRequiredView(source, R.id.image_pic_1, "field 'mPic1'"), R.id.image_pic_1, "field 'mPic1'");
        target.mDotIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.dot_icon, "field 'mDotIcon'"), R.id.dot_icon, "field 'mDotIcon'");
        // The divider is used as a plain View, so it needs no castView step.
        target.mDivider = (View) finder.findRequiredView(source, R.id.divider, "field 'mDivider'");

        return unbinder;
    }

    protected ViewBinderUnbinder<T> createUnbinder(T target) {
        return new ViewBinderUnbinder<T>(target);
    }

    protected static class ViewBinderUnbinder<T extends MessageViewHolder> implements Unbinder {
        private T target;

        protected ViewBinderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }

    }
}
