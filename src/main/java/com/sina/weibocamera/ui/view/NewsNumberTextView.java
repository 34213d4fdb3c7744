/*
 * Compact unread-count label. Every constructor applies the same fixed styling, and updateNews
 * turns a count into visible text or hides the label.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.DensityUtil;

/**
 * 新消息数控件
 *
 */
public class NewsNumberTextView extends AppCompatTextView {

    public NewsNumberTextView(Context context) {
        super(context);
        init(null);
    }

    public NewsNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NewsNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Sets the badge background, 11sp white centered text, 3dp side padding and a single line that
     * ends in an ellipsis; attrs is not read.
     */
    protected void init(AttributeSet attrs) {
        setBackgroundResource(R.drawable.msg_num_bg);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        int padding = DensityUtil.dpToPx(3f);
        setPadding(padding, 0, padding, 0);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void updateNews(int count) {
        // Counts from 1 to 999 go through formatNum, and anything above 999 shows "999+". Zero or
        // a negative count uses INVISIBLE, so the label keeps its space in the layout.
        if (count > 0 && count <= 999) {
            setVisibility(VISIBLE);
            setText(formatNum(count));
        } else if (count > 999) {
            setVisibility(VISIBLE);
            setText("999+");
        } else {
            setVisibility(INVISIBLE);
        }
    }

    /** The older tab badge's name for updateNews. */
    public void setNumber(int count) {
        updateNews(count);
    }

    /**
     * Plain decimal text; a subclass can override this to change how in-range counts are written.
     */
    protected String formatNum(int count) {
        return String.valueOf(count);
    }
}
