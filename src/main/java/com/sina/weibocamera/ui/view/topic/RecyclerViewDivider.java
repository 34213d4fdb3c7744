/*
 * Draws a one-dp blue separator after each visible RecyclerView child: below it in a vertical
 * list, or to its right in a horizontal one. getItemOffsets reserves mItemSize pixels after every
 * item, and onDraw paints a rectangle into exactly that gap, so both rely on the same orientation
 * and size. The orientation is fixed at construction and must be one of the LinearLayoutManager
 * constants.
 */
package com.sina.weibocamera.ui.view.topic;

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

    private Paint mPaint;

    private int mOrientation = 1;

    private int mItemSize = 1;

    public RecyclerViewDivider(Context context, int orientation) {
        mOrientation = orientation;
        // Any value other than VERTICAL or HORIZONTAL throws IllegalArgumentException, so the
        // divider is never constructed.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }

        // applyDimension takes the unit first. mItemSize is 1 here, which is
        // TypedValue.COMPLEX_UNIT_DIP, and the value is 1, so the result is one dp in pixels, e.g.
        // 3 px at density 3.0.
        mItemSize = (int) TypedValue.applyDimension(mItemSize, 1, context.getResources().getDisplayMetrics());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom edge (vertical) or right edge (horizontal) gets an offset, so the
            // last item also gets a trailing gap.
            outRect.set(0, 0, 0, mItemSize);
        } else {
            outRect.set(0, 0, mItemSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts below the child's bottom margin, matching the offset that
            // getItemOffsets adds outside the margins. It spans the parent's width inside its
            // horizontal padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mItemSize;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawVertical: the bar starts past the right margin and spans the parent's
            // padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mItemSize;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
