/*
 * Callbacks that a bottom adjustment bar sends to its host: value changes, cancel and done taps,
 * and the press and release of its button.
 */
package com.sina.weibocamera.camerakit.ui.view;

public interface IToolAdjustedListener {
    /**
     * 底部调节条的调节值发生变化时的通知
     */
    public void onToolAdjusted(int value);

    /**
     * 底部调节条点击取消按钮时的通知
     */
    public void onClickCancel();

    /**
     * 底部调节条点击完成按钮时的通知
     */
    public void onClickOk();

    /**
     * 按下底部调节条按钮时的通知
     */
    public void onTouchDown();

    /**
     * 放开底部调节条按钮时的通知
     */
    public void onTouchUp();
}
