package com.weibo.image.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout whose size is chosen by ContainerViewHelper. Each measure pass forces this view to
 * exactly the helper's preview size.
 */
public class ProcessFrameContainer extends FrameLayout implements IContainerView {

    private ContainerViewHelper mHelper;

    public ProcessFrameContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The helper's relayout requests are sent to this view. getContext returns the context
        // passed to the constructor.
        mHelper = new ContainerViewHelper() {
            @Override
            public void requestLayout() {
                ProcessFrameContainer.this.requestLayout();
            }

            @Override
            public Context getContext() {
                return context;
            }
        };
    }

    /**
     * 设置图片缩放方式
     *
     * @param scaleType ScaleType
     */
    public void setScaleType(ContainerViewHelper.ScaleType scaleType) {
        mHelper.setScaleType(scaleType);
    }

    /**
     * 设置宽高比
     */
    @Override
    public boolean setAspectRatio(float aspectRatio, int width, int height) {
        return mHelper.setAspectRatio(aspectRatio, width, height);
    }

    /**
     * 获取宽高比
     */
    public float getAspectRatio() {
        return mHelper.getAspectRatio();
    }

    /**
     * 旋转
     */
    public void rotate() {
        mHelper.rotate();
    }

    public void rotate(int rotation) {
        mHelper.rotate(rotation);
    }

    @Override
    public boolean setRotate90Degrees(int rotation90Degrees) {
        return mHelper.setRotate90Degrees(rotation90Degrees);
    }

    public int getRotation90Degrees() {
        return mHelper.getRotation90Degrees();
    }

    /**
     * 重置旋转状态
     */
    public void resetRotate() {
        mHelper.resetRotate();
    }

    @Override
    public int getPreviewWidth() {
        return mHelper.getPreviewWidth();
    }

    @Override
    public int getPreviewHeight() {
        return mHelper.getPreviewHeight();
    }

    private boolean calculatePreviewSize(int widthMeasureSpec, int heightMeasureSpec) {
        return mHelper.calculatePreviewSize(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 计算视图的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes go to the helper; the measure modes are dropped.
        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        calculatePreviewSize(availableWidth, availableHeight);

        // EXACTLY pins this layout, and the bounds its children are measured against, to the
        // preview size. The result of calculatePreviewSize is not used; the size is read back from
        // the helper.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mHelper.getPreviewWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHelper.getPreviewHeight(), MeasureSpec.EXACTLY));
    }
}
