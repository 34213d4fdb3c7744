/*
 * Lays out child views left to right and wraps them onto new rows when the next child would
 * overflow the available width, like a flow layout. onMeasure simulates the wrapping to find the
 * total content width and height, then fits them to the parent's constraints. onLayout repeats the
 * same wrapping rule to place each child. Rows are separated by verticalSpacing, and children
 * within a row by horizontalSpacing.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TopicItemsView extends ViewGroup {
    /**
     * Both spacings are raw pixel values and are not scaled by screen density.
     */
    private int horizontalSpacing = 12;
    private int verticalSpacing = 14;

    public TopicItemsView(Context context) {
        super(context);
    }

    public TopicItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicItemsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call measures the view provisionally. setMeasuredDimension at the end replaces
        // that result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        int maxWidth = 0;
        int width = 0;
        int height = 0;
        int rwidth = 0;
        int rheight = 0;
        boolean newLine = true;

        // Width available to a row once horizontal padding is removed.
        int iwidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A wrap happens when the current row width plus spacing plus the child would exceed
            // iwidth. With iwidth 100, spacing 12 and widths 40, 40, 30: 40, then 40+12+40=92
            // fits, then 92+12+30=134 wraps, so the rows are 92 and 30 wide.
            if (iwidth < width + (newLine ? 0 : horizontalSpacing) + child.getMeasuredWidth()) {
                newLine = true;
                height = height + rheight + verticalSpacing;
                rheight = 0;
                maxWidth = Math.max(maxWidth, width);
                width = 0;
            }
            // A row's height is its tallest child.
            rheight = Math.max(rheight, child.getMeasuredHeight());
            if (!newLine) {
                width += horizontalSpacing;
            } else {
                newLine = false;
            }
            width = width + child.getMeasuredWidth();
        }
        // The loop only closes a row when a wrap happens, so the last row's width and height are
        // added here. In the example, with all heights 20, height = 20 + 14 + 20 = 54.
        maxWidth = Math.max(maxWidth, width);
        int newWidth = resolveWidth(widthMeasureSpec, maxWidth);
        height += rheight;
        int newHeight = resolveHeight(heightMeasureSpec, height);
        setMeasuredDimension(newWidth, newHeight);
    }

    /**
     * Under AT_MOST the content width plus padding is capped by the spec. EXACTLY takes the spec
     * as is, and UNSPECIFIED takes the content width plus padding. Any result is raised to the
     * suggested minimum width.
     */
    private int resolveWidth(int widthMeasureSpec, int contentWidth) {
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);

        int result = specWidth;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(contentWidth + getPaddingLeft() + getPaddingRight(), specWidth);
                break;

            case MeasureSpec.EXACTLY:
                result = specWidth;
                break;

            case MeasureSpec.UNSPECIFIED:
                result = contentWidth + getPaddingLeft() + getPaddingRight();
                break;
        }
        return Math.max(result, getSuggestedMinimumWidth());
    }

    /**
     * Same rules as resolveWidth, applied to the height spec with vertical padding.
     */
    private int resolveHeight(int heightMeasureSpec, int contentHeight) {
        final int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        int result = specHeight;

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(contentHeight + getPaddingTop() + getPaddingBottom(), specHeight);
                break;

            case MeasureSpec.EXACTLY:
                result = specHeight;
                break;

            case MeasureSpec.UNSPECIFIED:
                result = contentHeight + getPaddingTop() + getPaddingBottom();
                break;
        }
        return Math.max(result, getSuggestedMinimumHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Wraps against the width actually assigned by the parent, not against the measure spec.
        int width = r - l;
        final int count = getChildCount();
        int maxH = 0;
        for (int j = 0; j < count; ++j) {
            final View child = getChildAt(j);
            // Since left already includes padding and the previous child's trailing spacing, this
            // matches the wrap test in onMeasure: a child moves down when it would cross the right
            // padding.
            if (width < left + child.getMeasuredWidth() + getPaddingRight()) {
                left = getPaddingLeft();
                top = top + maxH + verticalSpacing;
                maxH = 0;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // Spacing is added after every child. The wrap test above absorbs it, and a wrap
            // resets left to the padding.
            left = left + child.getMeasuredWidth() + horizontalSpacing;
            maxH = Math.max(maxH, child.getMeasuredHeight());
        }
    }
}
