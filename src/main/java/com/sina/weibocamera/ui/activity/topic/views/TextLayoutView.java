/*
 * Places a tag view right after the last line of a wrapped TextView, or beneath the text when it
 * does not fit, so the tag reads as trailing the text. onMeasure requires exactly two children,
 * measures them, records the last text line's top and right edge through a StaticLayout, and picks
 * one of three layout modes. onLayout then positions both children according to that mode.
 * lastLineTop, lastLineRight and layoutMode are written during measure and read during layout, so
 * layout depends on a measure pass having run first.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextLayoutView extends ViewGroup {

    private static final int TEXT_LAYOUT_VIEW_MODE_MAX_RIGHT_1 = 1;
    private static final int TEXT_LAYOUT_VIEW_MODE_MAX_RIGHT_2 = 2;
    private static final int TEXT_LAYOUT_VIEW_MODE_MAX_RIGHT_3 = 3;

    /**
     * Set by onMeasure: 1 when both children fit side by side, 2 when the tag fits after the last
     * text line, 3 when the tag goes below the text.
     */
    private int layoutMode;
    private int lastLineTop;
    private float lastLineRight;

    public TextLayoutView(Context context) {
        super(context);
    }

    public TextLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void measureLastLine(CharSequence charSequence, int viewWidth, TextPaint paint) {
        // Re-lays the text at the TextView's measured width with normal alignment, a 1.0 line
        // multiplier and no extra spacing, only to find where its last line ends.
        StaticLayout staticLayout = new StaticLayout(charSequence, paint, viewWidth, Layout.Alignment.ALIGN_NORMAL,
                1.0F, 0.0F, false);

        // Empty text still yields one line, so the index is 0 and lastLineRight is 0, placing the
        // tag at the left edge.
        int lastLineIndex = staticLayout.getLineCount() - 1;
        lastLineTop = staticLayout.getLineTop(lastLineIndex);
        lastLineRight = staticLayout.getLineRight(lastLineIndex);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutMode == TEXT_LAYOUT_VIEW_MODE_MAX_RIGHT_1 || layoutMode == TEXT_LAYOUT_VIEW_MODE_MAX_RIGHT_2){

            TextView textView = (TextView) getChildAt(0);
            View tagView = getChildAt(1);
            textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

            int tagPaddingLeft = 0, tagTop = 0;

            // tagView放在最后一行文字之后, 下方空间有余时在剩余空间内竖直居中
            tagPaddingLeft = (int)lastLineRight;

            int textViewBottom = textView.getBottom();
            int textViewBottomPaddingBottom = textViewBottom - textView.getPaddingBottom();
            // Space from the last line's top down to the text's inner bottom; bottom 120, padding
            // 0 and lastLineTop 80 give 40, so a 20-pixel tag sits at 80 + 10 = 90.
            int totalTopSpace = textViewBottomPaddingBottom - lastLineTop;
            if (tagView.getMeasuredHeight() < totalTopSpace) {
                int topSpaceRest = totalTopSpace - tagView.getMeasuredHeight();
                tagTop = lastLineTop + (topSpaceRest / 2);
            } else {
                // A tag as tall as or taller than that space is aligned with the top of the last
                // line.
                tagTop = lastLineTop;
            }

            tagView.layout(tagPaddingLeft, tagTop, tagPaddingLeft + tagView.getMeasuredWidth(), tagTop + tagView.getMeasuredHeight());
        } else if (layoutMode == TEXT_LAYOUT_VIEW_MODE_MAX_RIGHT_3) {
            View childL = getChildAt(0);
            View childR = getChildAt(1);

            childL.layout(0, 0, childL.getMeasuredWidth(), childL.getMeasuredHeight());
            // Mode 3 stacks the tag at the left edge directly under the first child.
            childR.layout(0, childL.getMeasuredHeight(), childR.getMeasuredWidth(), childL.getMeasuredHeight() + childR.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childrenCount = getChildCount();
        int totalWidth = 0;
        int maxHeight = 0;
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The measuring and layout logic assumes a text child followed by a tag child, so any
        // other count is rejected.
        if (childrenCount != 2) {
            throw new RuntimeException("CustomLayout child count must is 2");
        }

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // This runs after measureChildren. The width used is therefore the TextView's width from
        // this pass.
        if (getChildAt(0) instanceof TextView) {
            TextView textView = (TextView) getChildAt(0);
            CharSequence text = textView.getText();
            int textViewWidth = textView.getMeasuredWidth();
            measureLastLine(text, textViewWidth, textView.getPaint());
        }
        if (getChildAt(0).getMeasuredWidth() + getChildAt(1).getMeasuredWidth() <= maxWidth) {// 第一种情况, 两个view的宽度之和不超过父控件宽度
            //for循环用于计算totalWidth和maxHeight
            for (int i = 0; i < childrenCount; i++) {
                View child = getChildAt(i);
                int totalWidthWitchPading = child.getMeasuredWidth();
                totalWidth = totalWidth + totalWidthWitchPading;
                int measuredHeight = child.getMeasuredHeight();
                if (measuredHeight > maxHeight) {//若子控件的高度大于当前的父控件的最大高度
                    maxHeight = measuredHeight;
                }
            }
            setMeasuredDimension(totalWidth, maxHeight);
            layoutMode = TEXT_LAYOUT_VIEW_MODE_MAX_RIGHT_1;
        } else {
            if (getChildAt(0) instanceof TextView){ // 首个子控件为TextView时, 按最后一行文字的位置计算宽高
                TextView textView = (TextView) getChildAt(0);
                // 以最后一行文字右侧的剩余宽度判断能否放下tagView
                if (lastLineRight + getChildAt(1).getMeasuredWidth() > maxWidth) {// 放不下时竖直放置
                    setMeasuredDimension(textView.getMeasuredWidth(), textView.getMeasuredHeight() + getChildAt(1).getMeasuredHeight());
                    layoutMode = TEXT_LAYOUT_VIEW_MODE_MAX_RIGHT_3;
                } else {
                    // Example: max width 500, text 400 wide, tag 150 wide: 550 rules out mode 1,
                    // but a last line ending at 200 leaves room since 350 <= 500, so the view is
                    // max(400, 350) = 400 wide and as tall as the larger of the text height and
                    // lastLineTop plus the tag height.
                    int lastLineContentHeight = lastLineTop + getChildAt(1).getMeasuredHeight();
                    int textViewMaxHeight = textView.getMeasuredHeight();
                    int childMaxHeight = Math.max(textViewMaxHeight, lastLineContentHeight);
                    int selfMaxHeight = childMaxHeight;
                    int selfMaxWidth = Math.max(textView.getMeasuredWidth(), (int) lastLineRight + getChildAt(1).getMeasuredWidth());
                    setMeasuredDimension(selfMaxWidth, selfMaxHeight);
                    layoutMode = TEXT_LAYOUT_VIEW_MODE_MAX_RIGHT_2;
                }
            }
        }
    }
}
