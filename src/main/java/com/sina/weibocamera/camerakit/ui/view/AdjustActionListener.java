package com.sina.weibocamera.camerakit.ui.view;

/**
 * 美颜调节响应
 */
public interface AdjustActionListener {
    /**
     * 调节完毕
     */
    void onPanelClosed();

    /**
     * 滤镜调节
     *
     * @param level 等级
     */
    void onLevelChanged(int level);


    /**
     * 肤质
     */
    void onBuffingApplied();

    /**
     * 形状
     */
    void onShapeFaceApplied();

    /**
     * 眼睛
     */
    void onEyeApplied();
}
