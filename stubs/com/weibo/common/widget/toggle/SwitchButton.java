/*
 * Stand-in for the maker's toggle widget (not served): the settings screens use it as a checkable
 * on/off switch with a change listener, which Android's own Switch does.
 */
package com.weibo.common.widget.toggle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
