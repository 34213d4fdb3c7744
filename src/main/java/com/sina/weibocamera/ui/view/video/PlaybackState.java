package com.sina.weibocamera.ui.view.video;

/**
 * 播放状态
 */

public enum PlaybackState {
    /**
     * 空闲
     */
    IDLE,
    /**
     * 初始化
     */
    INITIALIZED,
    /**
     * 准备中
     */
    PREPARING,
    /**
     * 准备完成
     */
    PREPARED,
    /**
     * 开始播放
     */
    STARTED,
    /**
     * 暂停
     */
    PAUSED,
    /**
     * 停止
     */
    STOPPED,
    /**
     * 播放完成
     */
    COMPLETED,
    /**
     * 结束
     */
    END,
    /**
     * 错误
     */
    ERROR,
}
