/*
 * Inflates lead_introduce_layout into itself and exposes its imageview child as introImageView so
 * callers can set the picture.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.weibocamera.R;

public class LeadIntroduceView extends RelativeLayout{

    public ImageView introImageView;

    public LeadIntroduceView(Context context) {
        super(context);
        initView(null);
    }

    public LeadIntroduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public LeadIntroduceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    public void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.lead_introduce_layout, this);
        introImageView = (ImageView) findViewById(R.id.imageview);
        // Fills the parent in both directions by default, using generic ViewGroup params rather
        // than RelativeLayout ones.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
