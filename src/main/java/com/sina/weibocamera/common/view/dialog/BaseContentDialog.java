package com.sina.weibocamera.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sina.weibocamera.common.R;

/**
 * Full-screen dialog over a dimmed backdrop whose whole content comes from createContentView,
 * built at once so a subclass can fill it right after construction.
 */
public abstract class BaseContentDialog extends Dialog {

    public BaseContentDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(createContentView(getContext()));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x80000000));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    public abstract View createContentView(Context context);
}
