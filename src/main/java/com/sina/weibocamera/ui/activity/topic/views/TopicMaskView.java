/*
 * One-time guide overlay, hidden at construction. setKnowImageLocation shows it at most once,
 * placing the image above a given y and recording in preferences that it was shown. Clicks on the
 * image and touches on the overlay go to KnowClickListener and MaskTouchListener.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.weibocamera.R;
import com.sina.weibocamera.utils.DisplayUtils2;
import com.sina.weibocamera.utils.PreferenceUtils;

/**
 * 话题页点击遮罩层 存放Mask图片 大小不固定，需要计算位置
 */
public class TopicMaskView extends RelativeLayout {

    private ImageView knowImage;

    public TopicMaskView(Context context) {
        super(context);
        initView();
    }

    public TopicMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopicMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.topic_mask_view, this);
        knowImage = (ImageView) view.findViewById(R.id.know_image);
        setVisibility(View.GONE);
        knowImage.setOnClickListener(new KnowClickListener(this));
        view.setOnTouchListener(new MaskTouchListener(this));
    }

    public void setKnowImageLocation(int locationY) {

        // Returns early if the overlay was shown before, or if the location is 0.
        if (PreferenceUtils.getBoolean("TOPIC_FEED_MASK") || locationY == 0) {
            return;
        }
        setVisibility(View.VISIBLE);
        // Example: locationY 900 at density 3 places the image at 900 - 306 = 594.
        knowImage.setY(locationY - 102 * DisplayUtils2.getDensity(getContext()));
        // The flag is stored right after showing, so every later call returns early.
        PreferenceUtils.putBoolean("TOPIC_FEED_MASK", Boolean.valueOf(true));

    }
}
