/*
 * A view that holds one tab's text, icon and layout resource id, read once from its XML attributes
 * in the constructor into final fields that code in the same package can read.
 */
package com.sina.weibocamera.common.view.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sina.weibocamera.common.R;

/**
 * Tab页的标签
 *
 */
public class TabItem extends View {
    final CharSequence text;
    final Drawable     icon;
    final int          layoutRes;

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabItem, 0, 0);
        text = a.getText(R.styleable.TabItem_android_text);
        icon = a.getDrawable(R.styleable.TabItem_android_icon);
        // When android:layout is not set, layoutRes is 0, which is not a valid resource id.
        layoutRes = a.getResourceId(R.styleable.TabItem_android_layout, 0);
        a.recycle();
    }
}
