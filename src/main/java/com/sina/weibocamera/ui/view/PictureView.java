/*
 * Square, center-cropped image view that shows one picture of a Status. Every constructor runs
 * onInitiate to set the scale type. onMeasure copies the measured width into the height.
 * updateView loads the small image with a placeholder and stores the status and picture as view
 * tags, so other code can read them back by resource id.
 */
package com.sina.weibocamera.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.model.entity.Status;

/**
 * 图片展示控件
 * */
public class PictureView extends AppCompatImageView {

    private Fragment mFragment;

    public PictureView(Context context) {
        super(context);
        onInitiate(null);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInitiate(attrs);
    }

    public PictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInitiate(attrs);
    }

    private void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Assumes the view was created with an Activity context; any other Context type makes the cast
     * throw ClassCastException.
     */
    public Activity getActivity() {
        return (Activity)getContext();
    }

    public Fragment getFragment() {
        return mFragment;
    }

    protected void onInitiate(AttributeSet attrs) {
        this.setScaleType(ScaleType.CENTER_CROP);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is replaced by the width after the normal measure, so a 300px-wide cell always
        // ends up 300x300, whatever the height spec asked for.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public void updateView(Status status) {
        // Only the first picture is shown because of the break; an empty list does nothing and
        // leaves the previous image and tags in place.
        for (Pic jsonPic : status.pics) {
            updateView(status, jsonPic);
            break;
        }
    }

    public void updateView(Status status, Pic pic) {
        ImageLoader2.display(pic.smallPic, this, R.drawable.color_image_default_res);
        setTag(R.id.pictureview_id_status, status);
        setTag(R.id.pictureview_id_picture, pic);
    }
}
