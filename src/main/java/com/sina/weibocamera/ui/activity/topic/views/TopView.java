/*
 * Builds a title bar from the top_view layout with a back icon, a title and two right-hand icons.
 * All four views send clicks to onClick, which forwards them to the single listener set through
 * setClickListener; callers tell the views apart using the getters. Clicks that arrive before a
 * listener is set are dropped.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;

public class TopView extends LinearLayout implements View.OnClickListener {


    private ImageView backImg;
    /**
     * 标题
     */
    private TextView appTitle;
    /**
     * 右上角图标1
     */
    private ImageView rightImg1;
    /**
     * 右上角图标2
     */
    private ImageView rightImg2;
    private TopViewListener listener;

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.top_view, this);
        backImg = (ImageView) root.findViewById(R.id.back_img);
        // Each view registers this bar as its click listener, so the handler can be replaced later
        // through setClickListener without touching the views.
        backImg.setOnClickListener(this);
        appTitle = (TextView) root.findViewById(R.id.app_title);
        appTitle.setOnClickListener(this);
        rightImg1 = (ImageView) root.findViewById(R.id.right_img1);
        rightImg1.setOnClickListener(this);
        rightImg2 = (ImageView) root.findViewById(R.id.right_img2);
        rightImg2.setOnClickListener(this);
    }

    public TextView getAppTitle() {
        return appTitle;
    }

    public void setClickListener(TopViewListener listener) {
        // Replaces any earlier listener; passing null silences all four views.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setAppTitle(String title) {
        this.appTitle.setText(title);
    }

    public ImageView getBackImg() {
        return backImg;
    }

    public ImageView getRightImg1() {
        return rightImg1;
    }

    public ImageView getRightImg2() {
        return rightImg2;
    }
}
