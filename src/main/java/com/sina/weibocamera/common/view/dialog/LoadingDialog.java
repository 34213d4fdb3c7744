/*
 * A fixed-size loading dialog that plays a Lottie animation, with an optional tip line. The layout
 * is inflated in the constructor, so setMessage works before or after show(). onCreate attaches
 * the layout, show() sizes the window and starts the animation, and dismiss() pauses the animation
 * before closing.
 */
package com.sina.weibocamera.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.LayoutUtils;

public class LoadingDialog extends Dialog {

    private View contentView;
    private LottieAnimationView animationView;
    private TextView messageView;

    public LoadingDialog(Context context){
        this(context, R.style.LoadingDialog);
    }

    public LoadingDialog(Context context, int style){
        super(context,style);
        this.contentView = LayoutUtils.inflate(context,R.layout.dialog_loading);
        animationView = this.contentView.findViewById(R.id.loading);
        messageView = this.contentView.findViewById(R.id.loading_tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.contentView);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message){
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if(window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            // These attributes are set after super.show(), once the window exists. The result is a
            // square 120 dp on each side.
            params.width = DensityUtil.dpToPx(120.0F);
            params.height = params.width;
            // Assigning flags instead of OR-ing them leaves dim-behind as the only window flag.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
        animationView.playAnimation();
    }

    @Override
    public void dismiss() {
        // The animation is paused before the dialog closes.
        animationView.pauseAnimation();
        super.dismiss();
    }
}
