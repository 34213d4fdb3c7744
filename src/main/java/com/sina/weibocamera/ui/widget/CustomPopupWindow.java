/*
 * Builds and shows a PopupWindow from builder settings, optionally dimming the host activity's
 * window while it is visible. Builder collects the options and build() creates the PopupWindow
 * immediately, so later builder calls have no effect. show() places it and reapplies the dim
 * alpha. dismiss() runs the configured listener, restores full alpha and closes the window. The
 * class registers itself as the PopupWindow's dismiss listener, so closing the popup by any route
 * goes through dismiss().
 */
package com.sina.weibocamera.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class CustomPopupWindow implements PopupWindow.OnDismissListener {

    private PopupWindow popupWindow;
    private Context context;

    private int width;
    private int height;
    private boolean focusable = true;
    private boolean outsideTouchable = true;

    private View contentView;
    private int layoutRes = -1;

    private int animationStyle = -1;
    private PopupWindow.OnDismissListener onDismissListener;
    private boolean clippingEnabled = true;

    private boolean ignoreCheekPress = false;
    private int inputMethodMode = -1;
    private int softInputMode = -1;
    private View.OnTouchListener touchInterceptor;
    private boolean touchable = true;
    /**
     * Non-null only when dimBackground was set at build time; show() and dismiss() use it to
     * change the activity window's alpha.
     */
    private Window window;
    private boolean dimBackground = false;
    /**
     * Used only when strictly between 0 and 1; any other value, including the default 0.0, falls
     * back to 0.7.
     */
    private float dimAmount = 0.0f;
    /**
     * When true the popup is outside-touchable with a transparent background; when false only the
     * back key closes it and outside touches are swallowed.
     */
    private boolean customKeyHandling = true;

    private CustomPopupWindow(Context context) {
        this.context = context;
    }

    /**
     * Calling this before build() leaves the popup unshown. The alpha is reapplied on every show
     * because dismiss() resets it to 1.0.
     */
    public CustomPopupWindow show(View parent, int gravity, int x, int y) {
        if (popupWindow != null) {
            if (null != window) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = (dimAmount > 0 && dimAmount < 1) ? dimAmount : 0.7f;
                window.setAttributes(lp);
            }
            popupWindow.showAtLocation(parent, gravity, x, y);
        }

        return this;
    }

    /**
     * 应用其他配置项
     */
    private void applyOptions(PopupWindow popupWindow) {

        popupWindow.setClippingEnabled(clippingEnabled);
        if (ignoreCheekPress) {
            popupWindow.setIgnoreCheekPress();
        }

        if (inputMethodMode != -1) {
            popupWindow.setInputMethodMode(inputMethodMode);
        }

        if (softInputMode != -1) {
            popupWindow.setSoftInputMode(softInputMode);
        }

        if (onDismissListener != null) {
            popupWindow.setOnDismissListener(onDismissListener);
        }

        if (touchInterceptor != null) {
            popupWindow.setTouchInterceptor(touchInterceptor);
        }

        popupWindow.setTouchable(touchable);
    }

    /**
     * 根据配置项create 出pop
     */
    private PopupWindow createPopupWindow() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutRes, null);

        }

        // The content view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) contentView.getContext();
        if (null != activity && dimBackground) {
            //背景变暗
            float dimAmountFinal = 0.7f;
            if (dimAmount > 0 && dimAmount < 1) {
                dimAmountFinal = dimAmount;
            }
            window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // lp.alpha sets the activity window's opacity, e.g. 0.7 makes the whole activity 70%
            // opaque behind the popup.
            lp.alpha = dimAmountFinal;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(lp);

        }

        // Both dimensions must be non-zero to be used; if either is 0, the popup wraps its content
        // instead.
        if (width != 0 && height != 0) {
            popupWindow = new PopupWindow(contentView, width, height);
        } else {
            popupWindow = new PopupWindow(contentView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }

        applyOptions(popupWindow);

        // The measured size is written back into width and height, and the back-key branch's touch
        // interceptor uses it as the content bounds. For example, content measuring 300x120 gives
        // bounds 0..299 by 0..119.
        if (width == 0 || height == 0) {
            //先测量，否则width和height就是0了
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            //如果外面没有设置宽高的情况下，计算宽高并赋值
            width = popupWindow.getContentView().getMeasuredWidth();
            height = popupWindow.getContentView().getMeasuredHeight();
        }

        // This replaces any dismiss listener set in applyOptions; the configured listener is
        // instead called from dismiss().
        popupWindow.setOnDismissListener(this);

        if (!customKeyHandling) {
            //返回键关闭popupWindow
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            });
            //拦截外部的触摸事件
            popupWindow.setTouchInterceptor((v, event) -> {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                // A press outside the measured bounds, for example at x=310 with width 300, is
                // consumed rather than dispatched, so it neither reaches the content nor closes
                // the popup.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= width) || (y < 0) || (y >= height))) {
                    return true;
                }
                // ACTION_OUTSIDE is also consumed, so outside taps never dismiss the popup in this
                // mode.
                return event.getAction() == MotionEvent.ACTION_OUTSIDE;
            });

        } else {
            popupWindow.setFocusable(focusable);
            // A transparent background is set so the PopupWindow can handle outside touches
            // according to outsideTouchable.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            //设置popupWindow外部可点击
            popupWindow.setOutsideTouchable(outsideTouchable);
        }
        // Applies the focus, touch and background settings made after the PopupWindow was
        // constructed.
        popupWindow.update();

        return popupWindow;
    }


    @Override
    public void onDismiss() {
        this.dismiss();
    }

    /**
     * 隐藏PopupWindow
     * 恢复alpha
     */
    public void dismiss() {
        // The listener runs before the alpha is restored and the window is closed.
        if (null != onDismissListener) {
            onDismissListener.onDismiss();
        }
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1.0f;
            window.setAttributes(lp);
        }
        // The isShowing check stops a second dismiss of an already closed window when this is
        // reached through onDismiss.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 设置参数的builder类
     */
    public static class Builder {
        /**
         * One instance per builder; each setter writes straight into it, and options without a
         * setter keep their field defaults.
         */
        private CustomPopupWindow popup;


        public Builder(Context context) {
            popup = new CustomPopupWindow(context);
        }

        public Builder setSize(int width, int height) {
            popup.width = width;
            popup.height = height;
            return this;
        }

        public Builder setContentView(View contentView) {
            popup.contentView = contentView;
            // Clears the layout resource so the given view is used instead of inflating one.
            popup.layoutRes = -1;
            return this;
        }

        public Builder setDimBackground(boolean dimBackground) {
            popup.dimBackground = dimBackground;
            return this;
        }

        public Builder setCustomKeyHandling(boolean customKeyHandling) {
            popup.customKeyHandling = customKeyHandling;
            return this;
        }


        public CustomPopupWindow build() {
            popup.createPopupWindow();
            return popup;
        }
    }

}
