/*
 * Builds one tab per drawable listed in an array resource, showing each drawable in the tab's
 * R.id.ad_image view. The array comes from attribute index 1 during onInitiateAttrs, and
 * onAddViews then builds the tabs once a positive item layout is known. setNum adds bracketed
 * counters to tabs that already exist.
 */
package com.sina.weibocamera.ui.view.tab;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.R;

public class IconTabView extends AbstractTabView {

    private int[] mResources;

    public IconTabView(Context context) {
        super(context);
    }

    public IconTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Copies resource ids out of a typed array, using 0 for entries that hold no resource, and
     * recycles the array before returning.
     */
    private static int[] obtainResourceArray(Resources resources, int arrayResId) {
        TypedArray typedArray = resources.obtainTypedArray(arrayResId);
        int[] result = new int[typedArray.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        return result;
    }

    @Override
    protected void onAddViews() {
        final int itemStyle = getItemStyle();
        // Tabs are built only when both the item layout and a non-empty drawable list are present;
        // otherwise the strip stays empty.
        if (itemStyle > 0 && mResources != null && mResources.length > 0) {
            updateViews(mResources);
        }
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
            if (attr == 1) {
                int resId = typedArray.getResourceId(attr, -1);
                // Non-positive ids are ignored, leaving mResources unset.
                if (resId > 0) {
                    mResources = obtainResourceArray(getResources(), resId);
                }
            }
        }
        typedArray.recycle();
    }

    /**
     * Entry i writes into child i's R.id.num text; null and "0" entries are skipped and keep their
     * old text, e.g. {"3", "0", null} shows "(3)" on the first tab only.
     */
    public void setNum(String[] data) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null && !data[i].equals("0")) {
                TextView textView = (TextView) getChildAt(i).findViewById(R.id.num);
                textView.setText("(" + data[i] + ")");
            }
        }
    }


    public void updateViews(final int[] resourceIds) {
        // Every old tab is dropped first, so null or an empty array clears the strip; each addView
        // below also resets the selection to none.
        removeAllViews();
        View view;
        ImageView imageView;
        if (resourceIds != null && resourceIds.length > 0
                && getItemStyle() > 0) {
            for (int i = 0; i < resourceIds.length; i++) {
                // create a new tab view
                view = createView(i);
                imageView = view.findViewById(R.id.ad_image);
                imageView.setImageResource(resourceIds[i]);
                addView(view);
            }
        }
    }

}
