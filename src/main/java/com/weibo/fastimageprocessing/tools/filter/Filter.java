package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.tools.Tool;

public abstract class Filter extends Tool {
    public Filter(Context context) {
        super(context);
    }

    @Override
    public int getIcon() {
        // Subclasses return a drawable resource id; 0 means no icon.
        return 0;
    }

    public abstract int getId();

    public abstract int getNameBackgroundColor();

    public String getIconUrl() {
        return "drawable://" + getIcon();
    }
}
