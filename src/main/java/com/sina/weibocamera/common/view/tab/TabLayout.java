package com.sina.weibocamera.common.view.tab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The design library's tab strip under the name the app's layouts use.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
