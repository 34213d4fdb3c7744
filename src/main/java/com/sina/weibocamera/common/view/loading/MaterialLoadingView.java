/*
 * Adds nothing to ProgressBar; both constructors pass their arguments straight to the base class.
 */
package com.sina.weibocamera.common.view.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate loading spinner.
 */
public class MaterialLoadingView extends ProgressBar {

    public MaterialLoadingView(Context context) {
        super(context);
    }

    public MaterialLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
