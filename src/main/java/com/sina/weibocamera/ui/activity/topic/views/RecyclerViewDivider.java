/*
 * Draws a solid line after each visible child of a RecyclerView and reserves room for it, below
 * each child in a vertical list or to its right in a horizontal one. The constructor's orientation
 * should match the list's LinearLayoutManager, because getItemOffsets and onDraw both branch on
 * it: the offset opens the gap and onDraw paints into that gap.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    /**
     * RecyclerView须设置LayoutManager
     * 水平或竖直放置
     */
    private int mOrientation = LinearLayoutManager.VERTICAL;

    /**
     * 分割线大小
     */
    private int mItemSize = 1;

    private Paint mPaint;


    public RecyclerViewDivider(Context context, int orientation) {
        mOrientation = orientation;
        // Any value other than the two LinearLayoutManager orientations is rejected at
        // construction.
        if (mOrientation != LinearLayoutManager.VERTICAL && mOrientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        // Both the unit argument and the value are 1 here, and unit 1 is TypedValue's dip unit, so
        // the line is one density-independent pixel thick, e.g. 3 pixels at density 3.
        mItemSize = (int) TypedValue.applyDimension(mItemSize, 1, context.getResources().getDisplayMetrics());

        //初始化
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.FILL);

    }

    /**
     * 重写该方法所要实现的功能就是，绘制
     *
     * @param c
     * @param parent
     * @param state
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The line spans the list's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just below the child's bottom margin, inside the gap getItemOffsets left; a
            // child bottom of 200 with margin 0 and a 3-pixel line fills rows 200 to 203.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mItemSize;
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // The line spans the parent's height inside its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case on the x axis: the line starts right after the child's
            // right edge plus its margin.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mItemSize;
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }

    /**
     * 设置条目（即分隔线）大小
     *
     * @param outRect outRect
     * @param view    ItemView
     * @param parent  RecyclerView
     * @param state   state
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Only the trailing side gets space, so the last item also gets a line after it.
            outRect.set(0, 0, 0, mItemSize);
        } else {
            outRect.set(0, 0, mItemSize, 0);
        }
    }
}
