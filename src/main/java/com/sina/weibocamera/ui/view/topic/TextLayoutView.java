/*
 * Lays out exactly two children, a text view and a second view. The second view follows the end of
 * the text's last line when it fits and drops below the text otherwise. onMeasure measures both
 * children, records where the last text line ends through measureLastLine, picks one of three
 * placements and stores it in layoutState. onLayout then positions the children from that state
 * and the recorded line, so it relies on onMeasure having run first.
 */
package com.sina.weibocamera.ui.view.topic;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Description: 简单的布局处理，根据TextView的布局自动布局自定义的VIEW在最后一行
 */
public class TextLayoutView extends ViewGroup {

    private float lastLineRight;
    private int lastLineTop;
    /**
     * 1 means side by side, 2 means the second view follows the last line, and 3 means the second
     * view sits below the text. It is 0 until the first measure, and onLayout places nothing in
     * that state.
     */
    private int layoutState;

    public TextLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 测量最后一行的宽度，用于自定义VIEW
     */
    private void measureLastLine(CharSequence text, int width, TextPaint textPaint) {

        // Rebuilds the text layout at the text view's measured width so its line breaks can be
        // read. getLineCount is at least 1, so line - 1 indexes the last line.
        StaticLayout sl = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int line = sl.getLineCount();
        lastLineTop = sl.getLineTop(line - 1);
        lastLineRight = sl.getLineRight(line - 1);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (layoutState == 1 || layoutState == 2) {
            TextView textView = (TextView) getChildAt(0);
            View topicView = getChildAt(1);
            int left = 0;
            int top = 0;

            textView.layout(left, top, left + textView.getMeasuredWidth(), top + textView.getMeasuredHeight());

            left = (int) lastLineRight;
            top = lastLineTop;

            // If the second view is shorter than the band from the last line's top to the text's
            // content bottom, it is centred in that band. For example, a line top of 40, a content
            // bottom of 100 and a view height of 20 give 40 + (60 - 20) / 2 = 60. The text view
            // must be laid out first because getBottom is read here.
            if (topicView.getMeasuredHeight() < textView.getBottom() - textView.getPaddingBottom() - lastLineTop) {
                top = lastLineTop + (textView.getBottom() - textView.getPaddingBottom() - lastLineTop - topicView.getMeasuredHeight()) / 2;
            }

            topicView.layout(left, top, left + topicView.getMeasuredWidth(), top + topicView.getMeasuredHeight());
        } else if (layoutState == 3) {
            View textView = getChildAt(0);
            View topicView = getChildAt(1);

            int left = 0;
            int top = 0;

            textView.layout(left, top, left + textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
            left = 0;
            top = textView.getMeasuredHeight();

            topicView.layout(left, top, left + topicView.getMeasuredWidth(), top + topicView.getMeasuredHeight());
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();

        int width = 0;
        int height = 0;

        int requestWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (2 != count) {
            throw new RuntimeException("CustomLayout child count must is 2");
        }

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (getChildAt(0) instanceof TextView) {
            TextView tv = (TextView) getChildAt(0);
            measureLastLine(tv.getText(), tv.getMeasuredWidth(), tv.getPaint());
        }

        // Example: with a request of 400, a text 300 wide and a second view 150 wide, the total of
        // 450 does not fit, so the else branch decides. A last line ending at 120 gives 270 and
        // state 2 with width 300. A last line ending at 300 gives 450 and state 3 with width 300
        // and the two heights summed.
        if (getChildAt(0).getMeasuredWidth() + getChildAt(1).getMeasuredWidth() <= requestWidth) {
            height = Math.max(getChildAt(0).getMeasuredHeight(), getChildAt(1).getMeasuredHeight());
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                width += child.getMeasuredWidth();
            }

            setMeasuredDimension(width, height);
            layoutState = 1;
        } else {
            if (getChildAt(0) instanceof TextView) {
                TextView textView = (TextView) getChildAt(0);

                if (lastLineRight + getChildAt(1).getMeasuredWidth() > requestWidth) {
                    width = textView.getMeasuredWidth();
                    height = textView.getMeasuredHeight() + getChildAt(1).getMeasuredHeight();
                    setMeasuredDimension(width, height);
                    layoutState = 3;
                } else {
                    height = Math.max(textView.getMeasuredHeight(), lastLineTop + getChildAt(1).getMeasuredHeight());
                    width = Math.max(textView.getMeasuredWidth(), (int) lastLineRight + getChildAt(1).getMeasuredWidth());
                    setMeasuredDimension(width, height);
                    layoutState = 2;
                }
            }
        }


    }

}
