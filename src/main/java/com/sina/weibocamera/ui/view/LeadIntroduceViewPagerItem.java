/*
 * Fills a RelativeLayout with the lead_introduce_viewpager_item layout and exposes its ImageView
 * so callers can set the picture.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.weibocamera.R;

public class LeadIntroduceViewPagerItem extends RelativeLayout {

    public ImageView imageView;

    public LeadIntroduceViewPagerItem(Context context) {
        super(context);
        initView(null);
    }

    public LeadIntroduceViewPagerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public LeadIntroduceViewPagerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    public void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(
                R.layout.lead_introduce_viewpager_item, this);
        // Set once here and public, so callers assign the image directly.
        imageView = (ImageView) findViewById(R.id.imageview);
        // Params fill the parent in both directions, and a parent that adds this view without
        // passing its own params keeps them.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

}
