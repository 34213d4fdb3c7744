package com.sina.weibocamera.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per child view (titles from the children's texts). Tapping a tab selects it:
 * the selected tab shows in full, the others dimmed, and the listener hears of the choice.
 */
public class NavigationTabStrip extends LinearLayout {
    private int mTabIndex = -1;
    private OnTabSelectedListener mListener;

    public interface OnTabSelectedListener {
        /**
         * @param extra the tab view's tag
         */
        void onTabSelected(String title, int position, Object extra);
    }

    public NavigationTabStrip(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> setTabIndex(indexOfChild(v)));
        child.setAlpha(indexOfChild(child) == mTabIndex ? 1f : 0.5f);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Selects the tab at index and tells the listener.
     */
    public void setTabIndex(int index) {
        mTabIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
            getChildAt(i).setAlpha(i == index ? 1f : 0.5f);
        }
        View tab = getChildAt(index);
        if (mListener != null && tab != null) {
            String title = tab instanceof TextView ? ((TextView) tab).getText().toString() : null;
            mListener.onTabSelected(title, index, tab.getTag());
        }
    }
}
