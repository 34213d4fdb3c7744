/*
 * Text-label tabs: attribute index 4 supplies the label array and index 3 an optional text color
 * list, both read in onInitiateAttrs. onAddViews and updateViews create one tab per label in its
 * R.id.text view, and setText relabels a single tab by its id.
 */
package com.sina.weibocamera.ui.view.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sina.weibocamera.R;

public class TitleTabView extends AbstractTabView {
    private CharSequence[] mValueArrays = null;
    private ColorStateList mColor;

    public TitleTabView(Context context) {
        super(context);
    }

    public TitleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAddViews() {
        updateViews(mValueArrays);
    }

    @Override
    protected void onInitiateAttrs(final AttributeSet attrs) {
        super.onInitiateAttrs(attrs);
        Context context = getContext();
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomTabView);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            // attribute index within R.styleable.CustomTabView
            int attr = typedArray.getIndex(i);
            if (attr == 4) {
                mValueArrays = typedArray.getTextArray(attr);
            }else if (attr == 3) {
                mColor = typedArray.getColorStateList(attr);
            }
        }
        typedArray.recycle();
    }

    /**
     * Looks the tab up by id, which equals its position, so position must name an existing tab.
     */
    public void setText(int position, String text) {
        TextView textView = (TextView) findViewById(position).findViewById(
                R.id.text);
        textView.setText(text);
    }

    public void updateViews(final CharSequence[] items) {
        // Rebuilding drops every tab and clears the selection; nothing is added when the labels
        // are null or empty or no item layout is set.
        removeAllViews();
        View view;
        TextView textView;
        if (items != null && items.length > 0
                && getItemStyle() > 0) {
            for (int i = 0; i < items.length; i++) {
                // create a new tab view
                view = createView(i);
                textView = (TextView) view.findViewById(R.id.text);
                textView.setText(items[i]);
                // Without the color attribute the item layout's own text color stays.
                if(mColor != null) {
                    textView.setTextColor(mColor);
                }
                addView(view);
            }
        }
    }
}
