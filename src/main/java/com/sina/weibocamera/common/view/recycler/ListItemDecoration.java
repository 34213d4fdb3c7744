package com.sina.weibocamera.common.view.recycler;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.sina.weibocamera.common.base.BaseApplication;

/**
 * ListSpaceItemDecoration with a given divider, or a blank gap of the given size.
 */
public class ListItemDecoration extends ListSpaceItemDecoration {

    public ListItemDecoration(Drawable divider, int size) {
        super(BaseApplication.instance);
        setDivider(divider, size);
    }

    public ListItemDecoration(int size) {
        this(new ColorDrawable(Color.TRANSPARENT), size);
    }
}
