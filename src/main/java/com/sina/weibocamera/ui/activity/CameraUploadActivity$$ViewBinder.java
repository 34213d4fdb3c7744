/*
 * Connects the activity's annotated view fields to the views of its inflated layout, and returns
 * an object that later clears them. bind looks up each of the twenty layout ids through the
 * Finder, casts each view to its field's type and stores it on the target. The returned unbinder
 * keeps a reference to that target until unbind sets the same twenty fields to null.
 */
package com.sina.weibocamera.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

/**
 * butterknife.internal.ViewBinder 实现类
 * 根据注解绑定布局的id到本地属性
 *
 * @param <T> 这个类所属的 Activity
 */
public class CameraUploadActivity$$ViewBinder<T extends CameraUploadActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // Going through the overridable createUnbinder lets a subclass binder supply its own
        // ViewUnbinder. The unbinder is made before any lookup and returned after the last field
        // is set.
        ViewUnbinder<T> viewBinding = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.back, "field 'mBackView'");
        // castView converts the found view to the field's declared type. If the type does not
        // match, its error message carries this id and description.
        target.mBackView = finder.castView(view, R.id.back, "field 'mBackView'");
        view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
        target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
        view = finder.findRequiredView(source, R.id.next, "field 'mNextView'");
        target.mNextView = finder.castView(view, R.id.next, "field 'mNextView'");
        view = finder.findRequiredView(source, R.id.top_bar, "field 'mTopBar'");
        target.mTopBar = finder.castView(view, R.id.top_bar, "field 'mTopBar'");
        view = finder.findRequiredView(source, R.id.emotion_view, "field 'mEmotionView'");
        target.mEmotionView = finder.castView(view, R.id.emotion_view, "field 'mEmotionView'");
        view = finder.findRequiredView(source, R.id.at_btn, "field 'mAtButton'");
        target.mAtButton = finder.castView(view, R.id.at_btn, "field 'mAtButton'");
        view = finder.findRequiredView(source, R.id.tag_btn, "field 'mTagButton'");
        target.mTagButton = finder.castView(view, R.id.tag_btn, "field 'mTagButton'");
        view = finder.findRequiredView(source, R.id.emotion_btn, "field 'mEmotionButton'");
        target.mEmotionButton = finder.castView(view, R.id.emotion_btn, "field 'mEmotionButton'");
        view = finder.findRequiredView(source, R.id.bottom_layout, "field 'mBottomLayout'");
        target.mBottomLayout = finder.castView(view, R.id.bottom_layout, "field 'mBottomLayout'");
        // mEditBgView is declared as a plain View, so the found view is assigned directly without
        // a cast step.
        target.mEditBgView = finder.findRequiredView(source, R.id.input_background, "field 'mEditBgView'");
        view = finder.findRequiredView(source, R.id.edittext, "field 'mEditText'");
        target.mEditText = finder.castView(view, R.id.edittext, "field 'mEditText'");
        view = finder.findRequiredView(source, R.id.edit_counter, "field 'mCounterView'");
        target.mCounterView = finder.castView(view, R.id.edit_counter, "field 'mCounterView'");
        view = finder.findRequiredView(source, R.id.add_pic, "field 'mPicturesView'");
        target.mPicturesView = finder.castView(view, R.id.add_pic, "field 'mPicturesView'");
        view = finder.findRequiredView(source, R.id.location_view, "field 'mLocationTextView'");
        target.mLocationTextView = finder.castView(view, R.id.location_view, "field 'mLocationTextView'");
        view = finder.findRequiredView(source, R.id.share_to_weibo, "field 'mWeiBoView'");
        target.mWeiBoView = finder.castView(view, R.id.share_to_weibo, "field 'mWeiBoView'");
        view = finder.findRequiredView(source, R.id.share_to_weixin, "field 'mWeiXinView'");
        target.mWeiXinView = finder.castView(view, R.id.share_to_weixin, "field 'mWeiXinView'");
        view = finder.findRequiredView(source, R.id.share_to_qq, "field 'mQQZoneView'");
        target.mQQZoneView = finder.castView(view, R.id.share_to_qq, "field 'mQQZoneView'");
        view = finder.findRequiredView(source, R.id.scroll_layout, "field 'mScrollContentLayout'");
        target.mScrollContentLayout = finder.castView(view, R.id.scroll_layout, "field 'mScrollContentLayout'");
        view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
        target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
        view = finder.findRequiredView(source, R.id.root_layout, "field 'mRootLayout'");
        target.mRootLayout = finder.castView(view, R.id.root_layout, "field 'mRootLayout'");
        // The caller keeps this object and clears every bound field later by calling unbind on it.
        return viewBinding;
    }

    /**
     * 创建 CameraUploadActivity$$ViewBinder.ViewUnbinder<T>
     *
     * @param target 这个类所属的 Activity
     * @return CameraUploadActivity$$ViewBinder.ViewUnbinder
     */
    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    /**
     * Holds the target between bind and unbind. The target field also serves as a one-shot flag,
     * because unbind sets it to null once the fields are cleared.
     */
    protected static class ViewUnbinder<T extends CameraUploadActivity> implements Unbinder {
        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind call finds target already null and throws instead of clearing the
            // fields twice.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Dropping the reference marks the bindings as cleared, and the unbinder no longer
            // points at the activity.
            target = null;
        }

        /**
         * Sets to null the same twenty fields that bind assigned, in the same order. After this,
         * every bound view field on the activity reads as null.
         */
        protected void unbind(T target) {
            target.mBackView = null;
            target.mTitleView = null;
            target.mNextView = null;
            target.mTopBar = null;
            target.mEmotionView = null;
            target.mAtButton = null;
            target.mTagButton = null;
            target.mEmotionButton = null;
            target.mBottomLayout = null;
            target.mEditBgView = null;
            target.mEditText = null;
            target.mCounterView = null;
            target.mPicturesView = null;
            target.mLocationTextView = null;
            target.mWeiBoView = null;
            target.mWeiXinView = null;
            target.mQQZoneView = null;
            target.mScrollContentLayout = null;
            target.mScrollView = null;
            target.mRootLayout = null;
        }
    }
}
