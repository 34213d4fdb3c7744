/*
 * Builds a row of icon-only tabs from an array resource of drawables. While the superclass parses
 * attributes, the array's resource id is read from the CustomTabView styled attributes and
 * resolved into iconIds. initTabs or a direct setIcons call then turns that list into one tab per
 * icon. Tabs are built only while getItemStyle() is positive and the icon list is non-empty.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.utils.LogUtils;

public class IconTabView extends AbstractTabView {

    private static final String TAG = "IconTabView";
    private int[] iconIds;

    public IconTabView(Context context) {
        super(context);
    }

    public IconTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Resolves each entry of a typed array resource into a drawable id, and entries that are not
     * resources come back as 0. The array is recycled before returning, so the TypedArray must not
     * be touched afterwards.
     */
    private static final int[] obtainIconIds(Resources res, int resId) {
        TypedArray typedArray = res.obtainTypedArray(resId);
        int length = typedArray.length();
        int[] ids = new int[length];
        for (int i = 0; i < length; i++) {
            int id = typedArray.getResourceId(i, 0);
            ids[i] = id;
        }
        typedArray.recycle();
        return ids;
    }

    @Override
    protected void initTabs() {
        if (getItemStyle() > 0 && iconIds != null && iconIds.length > 0) {
            setIcons(iconIds);
        }
    }

    /**
     * Clears all children first, so each call replaces the tabs rather than appending to them. A
     * null or empty list, or a non-positive item style, leaves the view empty. Each view returned
     * by createTab(i) must contain an ImageView with id imageview.
     */
    public void setIcons(int[] iconIds) {
        removeAllViews();
        if (iconIds == null || iconIds.length <= 0 || getItemStyle() <= 0) {
            return;
        }

        for (int i = 0; i < iconIds.length; i++) {
            View parentView = createTab(i);
            ((ImageView) parentView.findViewById(R.id.imageview)).setImageResource(iconIds[i]);
            addView(parentView);
        }
    }

    @Override
    protected void onParseAttributes(AttributeSet attrs) {
        super.onParseAttributes(attrs);

        Context context = getContext();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTabView);

        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                // attribute holding the array of icon resources
                case 4:
                    // The -1 default and the positive check below skip loading when the attribute
                    // holds no resource.
                    int resId = typedArray.getResourceId(attr, -1);
                    LogUtils.log(TAG, "resId -> " + resId);

                    if (resId > 0) {
                        iconIds = obtainIconIds(getResources(), resId);
                    }
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();
    }
}
