/*
 * Places children left to right in rows and starts a new row when the next child, with its margins
 * and the right padding, would pass the available width. onMeasure walks the rows against the
 * width from the measure spec to find the total height. onLayout repeats the same walk against the
 * width the parent assigned and positions each child inside its margins. Both passes skip GONE
 * children, and children without MarginLayoutParams are treated as having zero margins.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AutoLineLayout extends RelativeLayout {
    public AutoLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lw = l;
        // lw and rw are the parent-assigned edges, so rw - lw is the width used for wrapping,
        // matching measuredWidth in onMeasure.
        int rw = r;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children take no space.
            if (child.getVisibility() != View.GONE) {
                int topMargin;
                int bottomMargin;
                int leftMargin;
                int rightMargin;
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                if (child.getLayoutParams() == null || !(child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    leftMargin = 0;
                    rightMargin = 0;
                    topMargin = 0;
                    bottomMargin = 0;
                } else {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                    leftMargin = params.leftMargin;
                    rightMargin = params.rightMargin;
                    topMargin = params.topMargin;
                    bottomMargin = params.bottomMargin;
                }
                // Wrap to a new line when the child does not fit into the remaining width
                if (left + leftMargin + w + rightMargin + getPaddingRight() > rw - lw) {
                    left = getPaddingLeft();
                    // The finished row's height is added to top before the new row starts, and the
                    // new row's height begins with this child alone. If the very first child is
                    // too wide, lineHeight is still 0, so it stays on the first row.
                    top += lineHeight;
                    lineHeight = h + topMargin + bottomMargin;
                } else {
                    // A row is as tall as its tallest child, vertical margins included.
                    lineHeight = Math.max(lineHeight, (topMargin + h) + bottomMargin);
                }
                // Example with left and right padding 10, width 200, and children 80 wide with
                // margins 5: the first fits (110 ≤ 200) and spans x 15 to 95, leaving left at 100.
                // The second fits exactly (200 ≤ 200) and spans 105 to 185. The third needs 290
                // and wraps.
                child.layout(left + leftMargin, top + topMargin, (left + leftMargin) + w, (top + topMargin) + h);
                left += (leftMargin + w) + rightMargin;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The RelativeLayout pass measures the children, so their measured sizes are ready for the
        // row walk below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int topMargin;
                int bottomMargin;
                int leftMargin;
                int rightMargin;
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                if (child.getLayoutParams() == null || !(child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    leftMargin = 0;
                    rightMargin = 0;
                    topMargin = 0;
                    bottomMargin = 0;
                } else {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                    leftMargin = params.leftMargin;
                    rightMargin = params.rightMargin;
                    topMargin = params.topMargin;
                    bottomMargin = params.bottomMargin;
                }
                if (left + leftMargin + w + rightMargin + getPaddingRight() > measuredWidth) {
                    left = getPaddingLeft();
                    top += lineHeight;
                    lineHeight = h + topMargin + bottomMargin;
                } else {
                    lineHeight = Math.max(lineHeight, (topMargin + h) + bottomMargin);
                }
                left += (leftMargin + w) + rightMargin;
            }
        }
        // top already includes the top padding and every finished row, so adding the last row's
        // height and the bottom padding gives the content height.
        int sizeHeight = getPaddingBottom() + lineHeight + top;
        int width = measuredWidth;
        // UNSPECIFIED takes the content height, AT_MOST caps it at the spec size, and EXACTLY
        // takes the spec size. For example, AT_MOST 500 with content 320 gives 320, and with
        // content 600 gives 500. Width is always the spec size.
        int height = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED ? sizeHeight : (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.AT_MOST || sizeHeight >= measuredHeight) ? measuredHeight : sizeHeight;
        setMeasuredDimension(width, height);
    }
}
