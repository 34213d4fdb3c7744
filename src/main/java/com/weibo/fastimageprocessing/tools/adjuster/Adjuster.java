/*
 * Base for the slider-driven image adjustments: each subclass owns one filter and turns an integer
 * slider value into filter parameters. adjust stores the value, range scales it between getStart
 * and getEnd, and getProgressText formats it for display. Undo works in pairs: startAdjust must
 * run before undoAdjust, which replays the saved value through the subclass's adjust.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;

public abstract class Adjuster {

    protected int mProgress;
    protected Context mContext;

    /**
     * Value saved by startAdjust and replayed by undoAdjust; it stays 0 until startAdjust first
     * runs.
     */
    protected int mLastProgress;

    public void adjust(int progress) {
        mProgress = progress;
    }

    /**
     * 返回正在调整道具的滑块值
     *
     * @return 滑块值
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * 返回滑块的初始值
     *
     * @return 初始值
     */
    public int getStart() {
        return 0;
    }

    /**
     * 返回滑块的结束值
     *
     * @return 结束值
     */
    public int getEnd() {
        return 100;
    }

    /**
     * 返回滑块值相对于初始值的变化，变化范围为0--1.0f
     *
     * @param progress 滑块值
     * @return 变化的比例
     */
    protected float range(int progress) {
        int start = getStart();
        // Linear map onto 0..1: with the default 0..100, 40 gives 0.4; with -100..100, 0 gives
        // 0.5. Equal start and end would divide a float by zero.
        return (progress - start) * 1.0f / (getEnd() - start);
    }


    /**
     * 显示滑块的值
     *
     * @return 滑块值
     */
    public String getProgressText() {
        int progress = getProgress();
        // Zero shows as an empty string and positives get a plus sign, so 25 gives "+25" and -25
        // stays "-25".
        return progress == 0 ? "" : progress > 0 ? "+" + progress : progress + "";
    }

    /**
     * 返回对应的滤镜对象
     *
     * @return BasicFilter
     */
    public abstract BasicFilter getFilter();

    /**
     * 复位滤镜
     */
    public void resetAdjust() {

    }

    /**
     * 设置context
     *
     * @param context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 开始调整，记录调整前的状态
     */
    public void startAdjust() {
        // The snapshot is taken from the stored value, so it reflects only adjust calls that the
        // subclass passed through to super.
        mLastProgress = mProgress;
    }

    /**
     * 撤销调整
     */
    public void undoAdjust() {
        adjust(mLastProgress);
    }
}
