package com.sina.weibocamera.ui.view.discover;

import com.sina.weibocamera.common.util.DensityUtil;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


public class DiscoverTabItemView extends LinearLayout {

    /**
     * Tab position; it stays 0 until setTabText stores one.
     */
    private int index;

    private TextView textView;

    private ImageView indicatorView;

    private Context context;

    public DiscoverTabItemView(Context context){
        this(context, null);
    }

    public DiscoverTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
        this.context=context;
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setFocusable(true);
        textView.setTextSize(15);
        textView.setSingleLine(true);
        // Weight 1 on the label in this vertical, full-height cell gives it the spare height,
        // which pushes the indicator to the bottom; these params replace the ones set on the label
        // just above.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.setMargins(DensityUtil.dpToPx(this.context,11),0,DensityUtil.dpToPx(this.context,12),0);
        textView.setLayoutParams(layoutParams);
        indicatorView = new ImageView(context);
        // The indicator is an ImageView used only as a coloured bar, full width minus the same
        // margins and 1dp tall converted to pixels.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this.context, 1));
        params.setMargins(DensityUtil.dpToPx(this.context,11),0,DensityUtil.dpToPx(this.context,12),0);
        indicatorView.setLayoutParams(params);
        addView(textView);
        addView(indicatorView);
    }

    public void setTabText(int index, String text) {
        this.index = index;
        textView.setText(text);
    }

    /**
     * setCompoundDrawables draws each drawable with the bounds it already has, so each non-null
     * one is first given its intrinsic size; a null argument leaves that side empty.
     */
    public void setTabCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (left != null)
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        if (top != null)
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
        if (right != null)
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        if (bottom != null)
            bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
        textView.setCompoundDrawables(left, top, right, bottom);
    }

    public int getIndex() {
        return index;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTabBackgroundDrawable(Drawable d){
        this.setBackgroundDrawable(d);
    }

    public void setTabBackgroundResource(int resid){
        this.setBackgroundResource(resid);
    }

    /**
     * Takes a colour value, not a resource id.
     */
    public void setTabIndicatorBackground(int color) {
        indicatorView.setBackgroundColor(color);
    }

    public void setTabTextColor(int colors) {
        textView.setTextColor(colors);
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels (sp).
     */
    public void setTabTextSize(int size) {
        textView.setTextSize(size);
    }
}
