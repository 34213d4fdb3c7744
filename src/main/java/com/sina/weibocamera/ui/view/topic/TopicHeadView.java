/*
 * Fills the top block of a topic page: a title with a sticker marker, attention and join counts,
 * an optional host name, a logo and a background image loaded by ImageLoader. Empty counts fall
 * back to formatted resource strings filled with "0", and an empty host name hides its line. The
 * top layout's height is watched by a global layout listener registered during construction.
 * setTitleLayoutBG passes the load result to a TopLayoutLoadListener built with this view.
 */
package com.sina.weibocamera.ui.view.topic;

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

public class TopicHeadView extends LinearLayout {
    RelativeLayout topLayout;
    private ImageView topicLogo;
    private ImageView pasterImage;
    private TextView titleText;
    private TextView attentionText;
    private TextView joinText;
    private TextView hostNameText;
    ViewHeightListener viewHeightListener;
    ImageView titleBgImage;
    int topLayoutHeight = 0;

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
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.topic_head_view, this);
        titleText = (TextView) root.findViewById(R.id.title_text);
        joinText = (TextView) root.findViewById(R.id.head_join_text);
        attentionText = (TextView) root.findViewById(R.id.head_attention_text);
        topicLogo = (ImageView) root.findViewById(R.id.topic_logo);
        topLayout = (RelativeLayout) root.findViewById(R.id.top_layout);
        titleBgImage = (ImageView) root.findViewById(R.id.title_bg_img);
        hostNameText = (TextView) root.findViewById(R.id.host_name);
        pasterImage = (ImageView) root.findViewById(R.id.paster_image);
        // Runs after every view is found. It registers a listener instead of measuring, because
        // the layout has no size yet.
        getTopLayoutHeight();
    }


    public void setTitle(String title, boolean isSticker) {
        // The sticker marker's visibility is set on every call, even when the title is empty.
        pasterImage.setVisibility(isSticker ? VISIBLE : GONE);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            // An empty or null title clears any earlier text.
            titleText.setText("");
        }
    }

    public TextView getAttentionText(){
        return this.attentionText;
    }

    public View getHeaderView() {
        return topLayout;
    }

    public TextView getJoinText(){
        return this.joinText;
    }


    /**
     * Despite its name, this returns nothing. It adds a listener on topLayout's observer, which
     * stays registered until removed.
     */
    public void getTopLayoutHeight() {
        ViewTreeObserver vto = topLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new TopLayoutHeightListener(this));
    }

    public ImageView getTopicLogo() {
        return topicLogo;
    }


    public void setAttentionTextValue(String one) {
        if (!TextUtils.isEmpty(one)) {
            attentionText.setText(one);
        } else {
            // An empty or null value shows topic_count_user_attention formatted with the String
            // "0". The resource needs a placeholder that accepts a String, such as %s, for the
            // zero to appear.
            attentionText.setText(String.format(getContext().getResources().getString(R.string.topic_count_user_attention),"0"));
        }
    }

    public void setHostName(String name){
        if(!TextUtils.isEmpty(name)){
            hostNameText.setVisibility(VISIBLE);
            // The name fills the topic_host_name format string. Visibility is restored here
            // because an earlier empty call hides the line.
            hostNameText.setText(String.format(getContext().getResources().getString(R.string.topic_host_name),name));
        } else{
            hostNameText.setVisibility(GONE);
        }
    }

    public void setIViewHeightListener(ViewHeightListener iViewHeightListener) {
        this.viewHeightListener = iViewHeightListener;
    }

    public void setJoinTextValue(String one) {
        if (!TextUtils.isEmpty(one)) {
            joinText.setText(one);
        } else {
            // Same fallback as setAttentionTextValue, using topic_count_user_join.
            joinText.setText(String.format(getContext().getResources().getString(R.string.topic_count_user_join),"0"));
        }
    }

    public void setTitleLayoutBG(String imageUrl) {
        // loadImage loads without a target view, so TopLayoutLoadListener receives the result
        // together with this view.
        ImageLoader.getInstance().loadImage(imageUrl, new TopLayoutLoadListener(this));
    }

}
