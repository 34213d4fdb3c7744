/*
 * Horizontal strip of recommended stickers, hidden at construction. setStickerData stores the
 * source and topic id, then either replaces the list, binds a new PasterAdapter and slides the
 * strip in, or slides it out when the list is empty. Item clicks go to a PasterItemClickListener
 * that holds this view, where the stored source and topic id can be read.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.response.DTopicStickerbar;
import com.sina.weibocamera.ui.view.HorizontalListView;

import java.util.ArrayList;

/**
 * 话题页 贴纸推荐 布局
 */
public class TopicPasterView extends LinearLayout {

    private HorizontalListView pasterList;
    private Animation showAnimation;
    private Animation hideAnimation;
    private final int visibleCount = 4;

    ArrayList<DTopicStickerbar.ListBean> stickerBeans;
    String source = "";

    String topicId = "";


    public TopicPasterView(Context context) {
        super(context);
        stickerBeans = new ArrayList<>();
        initView(context);
    }

    public TopicPasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickerBeans = new ArrayList<>();
        initView(context);
    }

    public TopicPasterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        stickerBeans = new ArrayList<>();
        initView(context);
    }

    private void bindAdapter() {
        // A new adapter is built on each bind with the current list.
        PasterAdapter adapter = new PasterAdapter(this, getContext(), stickerBeans);
        pasterList.setAdapter(adapter);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.topic_paster_view, this);
        pasterList = (HorizontalListView) view.findViewById(R.id.hListView);
        setVisibility(View.GONE);
        pasterList.setOnItemClickListener(new PasterItemClickListener(this));
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.topic_maskview_translate_in);
        // The 300ms duration overrides whatever the animation resource sets.
        showAnimation.setDuration(300);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.topic_maskview_translate_out);
        hideAnimation.setDuration(300);
    }

    public void setStickerData(DTopicStickerbar stickerbar, String topicId, String paramSource) {
        source = paramSource;
        this.topicId = topicId;
        // stickerbar and its list must be non-null.
        if (stickerbar.list.size() > 0) {
            stickerBeans = stickerbar.list;
            bindAdapter();
            setViewShowHidden(true);
        } else {
            setViewShowHidden(false);
        }
    }

    public void setViewShowHidden(boolean isShow) {
        if (isShow) {
            // Animates only on a real change, so repeated calls with the same value do not replay
            // the animation.
            if (getVisibility() != View.VISIBLE) {
                startAnimation(showAnimation);
                setVisibility(View.VISIBLE);
            }
        } else {
            if (getVisibility() != View.GONE) {
                startAnimation(hideAnimation);
                setVisibility(View.GONE);
            }
        }
    }


}
