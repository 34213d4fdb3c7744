/*
 * A tab item with an icon, a label and an optional unread badge beside the icon. Selection swaps
 * between a normal and a pressed icon and text color, which setTabStyles supplies. The badge kind
 * comes from the MessageDotType attribute: NUM shows a count, DOT a plain dot, and without the
 * attribute no badge appears. The badge is created on the first positive count, found later by its
 * dot_view tag, and then shown or hidden rather than removed.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.DensityUtil;

public class MainTabItemView extends RelativeLayout {
    ImageView iconView;
    TextView textView;
    Context context;
    int textColor;
    int textColorPressed;
    boolean selected;
    int imgId, imgIdPressed;
    private int messageNum;
    /**
     * Changes only through incrementShowedCount, and nothing here resets it.
     */
    private int showedCount = 0;

    public enum MessageDisplayType {NUM, DOT}

    /**
     * Stays null when the view is built from code or when the attribute holds neither value.
     */
    private MessageDisplayType dotType = null;

    public MainTabItemView(Context context) {
        super(context);
        this.init(context);
    }

    /**
     * Attributes are read before init so that dotType is already known there. The one-argument
     * constructor skips them, so its instances never show a badge.
     */
    public MainTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs);
        this.init(context);
    }

    public MainTabItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(attrs);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        LayoutInflater.from(context).inflate(R.layout.main_tab_item, this);

        iconView = (ImageView) findViewById(R.id.tabview_icon);

        textView = (TextView) findViewById(R.id.tabview_text);

        // messageNum is still 0 here, so this call adds no badge.
        updateMessageDot(messageNum);
    }

    /**
     * Reached only from updateMessageDot once dotType is set. Both badges sit to the right of the
     * icon, and a negative left margin pulls them back over its edge: 10dp for the number and 5dp
     * for the dot.
     */
    private void addDotView(int value) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (dotType) {
            case NUM:
                NewsNumberTextView numberTextView = new NewsNumberTextView(context);
                numberTextView.setTag("dot_view");
                numberTextView.setNumber(value);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.tabview_icon);
                final int height = DensityUtil.dpToPx(14);
                int topMargin = DensityUtil.dpToPx(2);
                params.setMargins(-DensityUtil.dpToPx(10), topMargin, DensityUtil.dpToPx(0), 0);
                addView(numberTextView, params);
                break;
            case DOT:
                ImageView imageView = new ImageView(context);
                imageView.setTag("dot_view");
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.news_red_dot_style_main_bottom));
                params.addRule(RelativeLayout.RIGHT_OF, R.id.tabview_icon);
                params.setMargins(-DensityUtil.dpToPx(5), DensityUtil.dpToPx(4), 0, 0);
                addView(imageView, params);
                break;
        }
    }

    private boolean hasDotView() {
        View view = findViewWithTag("dot_view");
        return view != null && view.getVisibility() == VISIBLE;
    }

    public void incrementShowedCount() {
        ++showedCount;
    }

    public void setTabStyles(int imgId, int imgIdPressed, int textColor, int textColorPressed) {
        setImgId(imgId);
        setImgId_pressed(imgIdPressed);
        setTextColor(textColor);
        setTextColor_pressed(textColorPressed);
    }

    /**
     * Skipped in the layout editor. Index 0 is the first attribute of the MessageDotType
     * styleable, and "dot" or "num" in any letter case selects the type.
     */
    protected void readAttributes(AttributeSet attrs) {
        if (isInEditMode())
            return;

        TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.MessageDotType);
        // first attribute of MessageDotType: the display type name
        String dotType = attrsArray.getString(0);
        if (MessageDisplayType.DOT.toString().equalsIgnoreCase(dotType)) {
            this.dotType = MessageDisplayType.DOT;
        } else if (MessageDisplayType.NUM.toString().equalsIgnoreCase(dotType)) {
            this.dotType = MessageDisplayType.NUM;
        }
        attrsArray.recycle();
    }

    /**
     * Until setTabStyles runs, both image ids are 0 and the drawable lookup in setTabIcon fails.
     */
    public void setTabSelected(boolean isSelected) {
        this.selected = isSelected;
        if (isSelected) {
            setTabIcon(imgIdPressed);
            setTabTextColor(textColorPressed);
        } else {
            setTabIcon(imgId);
            setTabTextColor(textColor);
        }
    }

    public boolean isDotVisible() {
        View dotView = findViewWithTag("dot_view");
        return dotView != null && dotView.getVisibility() == VISIBLE;
    }

    public boolean getIsSelcted() {
        return selected;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public int getShowedCount() {
        return showedCount;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setImgId_pressed(int imgId_pressed) {
        this.imgIdPressed = imgId_pressed;
    }

    /**
     * Acts only when badge visibility changes: a positive count while no badge is visible, or zero
     * while one is. For example, with a number badge showing 3, setMessageDot(5) changes nothing
     * and messageNum stays 3. Negative values are ignored.
     */
    public void setMessageDot(int newNum) {
        if (newNum > 0 && !hasDotView()) {
            messageNum = newNum;
            updateMessageDot(messageNum);
        } else if (newNum == 0 && hasDotView()) {
            messageNum = newNum;
            updateMessageDot(messageNum);
        }
    }

    /**
     * Updates on any change of value, such as 3 to 5 on a visible number badge, while zero or a
     * negative value hides the badge.
     */
    public void setMessageNum(int messageNum) {
        if (messageNum != this.messageNum) {
            this.messageNum = messageNum;
            updateMessageDot(messageNum);
        }
    }

    public void setTabIcon(int resId) {
        iconView.setImageDrawable(context.getResources().getDrawable(resId));
    }

    public void setTabText(String text) {
        textView.setText(text);
    }

    public void setTabTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Does nothing without a badge type. An existing badge is made visible and, if it is a number
     * badge, given the new count. A count of zero or less makes it INVISIBLE, which keeps its
     * space in the layout. A new badge is added only when none exists and the count is positive.
     */
    private void updateMessageDot(int newNum) {
        if (dotType != null) {
            View dotView = findViewWithTag("dot_view");
            if (dotView != null) {
                if (newNum > 0) {
                    if (dotView.getVisibility() != VISIBLE)
                        dotView.setVisibility(VISIBLE);
                    if (dotView instanceof NewsNumberTextView) {
                        NewsNumberTextView newsNumberTextView = (NewsNumberTextView)dotView;
                        newsNumberTextView.setNumber(newNum);
                    }
                } else {
                    if (dotView.getVisibility() == VISIBLE)
                        dotView.setVisibility(INVISIBLE);
                }
            }
            if (dotView == null && newNum > 0) {
                addDotView(newNum);
            }
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }


    public void setTextColor_pressed(int textColor_Pressed) {
        this.textColorPressed = textColor_Pressed;
    }
}
