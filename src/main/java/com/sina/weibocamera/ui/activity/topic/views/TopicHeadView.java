/*
 * Top header of the topic page with title, host line, attention and join counts, logo and a
 * background image. At construction it registers a TopLayoutListener on the top layout's view tree
 * observer. The background is fetched asynchronously by ImageLoader and handed to
 * TitleBgLoadListener. Getters expose the logo, the count text views and the top layout for other
 * code to fill or measure.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibocamera.R;

/**
 * 话题首页 头部显示视图
 */
public class TopicHeadView extends LinearLayout {

    private TextView titleText;
    private TextView attentionText;
    private TextView joinText;
    private ImageView topicLogo;
    RelativeLayout topLayout;//头部View，方便计算View的高度
    ViewHeightListener viewHeightListener;
    private TextView hostName;
    ImageView titleBgImage;
    int layoutHeight = 0;
    private ImageView pasterImage;

    public TopicHeadView(Context context) {
        super(context);
        initView(context);
    }

    public TopicHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View layout = layoutInflater.inflate(R.layout.topic_head_view, this);
        titleText = (TextView) layout.findViewById(R.id.title_text);
        joinText = (TextView) layout.findViewById(R.id.head_join_text);
        attentionText = (TextView) layout.findViewById(R.id.head_attention_text);
        topicLogo = (ImageView) layout.findViewById(R.id.topic_logo);
        topLayout = (RelativeLayout) layout.findViewById(R.id.top_layout);

        titleBgImage = (ImageView) layout.findViewById(R.id.title_bg_img);

        hostName = (TextView) layout.findViewById(R.id.host_name);
        pasterImage = (ImageView) layout.findViewById(R.id.paster_image);
        getTopLayoutHeight();
    }

    public void setTitle(String title, boolean isHost) {
        // The paster image is visible only for the host, and a null or empty title clears the
        // text.
        pasterImage.setVisibility(isHost ? VISIBLE : GONE);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setText("");
        }
    }

    public TextView getAttentionText() {
        return attentionText;
    }

    public View getHeaderView() {
        return topLayout;
    }

    public TextView getJoinText() {
        return joinText;
    }


    /**
     * 获取topLayout的View高度
     */
    public void getTopLayoutHeight() {
        // A global-layout listener fires after layout passes, when topLayout's size is known.
        ViewTreeObserver vto = topLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new TopLayoutListener(this));
    }


    /**
     * 获取ICON话题图像
     */
    public ImageView getTopicLogo() {
        return topicLogo;
    }

    /**
     * 设置关注人数
     */
    public void setAttentionTextValue(String seenCount) {
        if (!TextUtils.isEmpty(seenCount)) {
            attentionText.setText(seenCount);
        } else {
            // An empty count falls back to the formatted resource string with "0".
            attentionText.setText(String.format(getContext().getResources()
                    .getString(R.string.topic_count_user_attention), "0"));
        }
    }

    public void setHostName(String name) {
        // An empty name hides the whole host line instead of showing a blank label.
        if (!TextUtils.isEmpty(name)) {
            hostName.setVisibility(VISIBLE);
            hostName.setText(String.format(getContext().getResources()
                    .getString(R.string.topic_host_name), name));
        } else {
            hostName.setVisibility(GONE);
        }
    }

    public void setIViewHeightListener(ViewHeightListener listener) {
        viewHeightListener = listener;
    }

    /**
     * 设置参与人数
     */
    public void setJoinTextValue(String countUser) {
        if (!TextUtils.isEmpty(countUser)) {
            joinText.setText(countUser);
        } else {
            joinText.setText(String.format(getContext().getResources()
                    .getString(R.string.topic_count_user_join), "0"));
        }
    }

    /**
     * 加载背景图片
     */
    public void setTitleLayoutBG(final String url) {
        // The url is passed to ImageLoader unchecked, and the bitmap arrives later in
        // TitleBgLoadListener.
        ImageLoader.getInstance().loadImage(url, new TitleBgLoadListener(this));

    }

}
