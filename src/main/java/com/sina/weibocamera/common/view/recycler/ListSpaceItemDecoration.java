/*
 * Draws the theme's list divider between consecutive items of a linear list. getItemOffsets
 * reserves room before every item except adapter position 0: above it when the list is vertical,
 * to its left otherwise. onDrawOver then paints the drawable over the children for each visible
 * child after the first. The divider's thickness is mDividerSize when positive, otherwise the
 * drawable's intrinsic height or width. A null drawable turns off both the offsets and the
 * drawing.
 */
package com.sina.weibocamera.common.view.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description : ListView 默认的padding转换为Item之间的分割padding
 */
public class ListSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Zero or less means the drawable's intrinsic size is used. Only the two-argument setDivider
     * changes this value.
     */
    private int mDividerSize = 0;
    private Drawable mDivider;

    public ListSpaceItemDecoration(Context context) {
        this(context, null);
    }

    public ListSpaceItemDecoration(Context context, AttributeSet attrs) {
        // android.R.attr.listDivider is the only attribute requested, so index 0 reads it. The
        // result is null when the theme supplies no divider.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.listDivider
        });
        mDivider = a.getDrawable(0);
        a.recycle();
    }


    /**
     * Any manager that is not a LinearLayoutManager, such as StaggeredGridLayoutManager, is
     * treated as horizontal, so its items get left offsets.
     */
    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            return LinearLayoutManager.HORIZONTAL;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mDivider == null) {
            return;
        }
        // pos < 1 skips the first adapter item and also NO_POSITION (-1).
        int pos = parent.getChildPosition(view);
        if (pos < 1) {
            return;
        }
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = mDividerSize > 0 ? mDividerSize : mDivider.getIntrinsicHeight();
        } else {
            outRect.left = mDividerSize > 0 ? mDividerSize : mDivider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // Index 1 skips the first visible child, whatever its adapter position.
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int size = mDividerSize > 0 ? mDividerSize : mDivider.getIntrinsicHeight();
                final int bottomOff = size;
                // Bounds end at the child's top margin edge and extend size pixels up. Child
                // top 100, margin 4, size 2 gives 94 to 96.
                final int tempTop = child.getTop() - params.topMargin - size;
                mDivider.setBounds(left, tempTop, right, tempTop + bottomOff);
                mDivider.draw(c);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int size = mDividerSize > 0 ? mDividerSize : mDivider.getIntrinsicWidth();
                final int rightOff = size;
                final int tempLeft = child.getLeft() - params.leftMargin;
                mDivider.setBounds(tempLeft, top, tempLeft + rightOff, bottom);
                mDivider.draw(c);
            }
        }
    }

    public void setDivider(Drawable divider) {
        this.mDivider = divider;
    }

    /**
     * A positive dividerSize overrides the drawable's intrinsic size. For example, 2 gives a 2 px
     * gap even if the drawable's intrinsic height is 1.
     */
    public void setDivider(Drawable divider, int dividerSize) {
        this.mDivider = divider;
        this.mDividerSize = dividerSize;
    }
}
