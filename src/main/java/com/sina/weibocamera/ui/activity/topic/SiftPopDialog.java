/*
 * A PopupWindow subclass that only passes its constructor arguments on to PopupWindow's
 * attribute-based constructors.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public class SiftPopDialog extends PopupWindow {
    public SiftPopDialog(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public SiftPopDialog(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
    }
}
