/*
 * RecyclerView subclass that adds an estimate of vertical scroll distance, plus setters that hand
 * item listeners to the ClickSupport kept in the view's tag.
 */
package com.sina.weibocamera.common.view.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description : RecyclerView 扩展
 */
public class RecyclerViewExt extends RecyclerView {

    public RecyclerViewExt(Context context) {
        super(context);
    }

    public RecyclerViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Estimates the scroll distance by assuming every item above the first visible one has that
     * item's height. For example, position 3, height 200 and top -50 give 3*200+50 = 650. Layout
     * managers other than the two handled below, and a first view that cannot be found, give 0.
     */
    public int getScrollYDistance() {
        int position = 0, top = 0;
        RecyclerView.LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            position = llm.findFirstVisibleItemPosition();
            View firstVisibleChildView = lm.findViewByPosition(position);
            if (firstVisibleChildView == null) {
                return 0;
            }
            top = firstVisibleChildView.getTop();
            int itemHeight = firstVisibleChildView.getHeight();
            return position * itemHeight - top;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] firstPositions;
            StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) lm;
            // With no children, position stays 0. Only the first visible position of the first
            // span is used.
            if (lm.getChildCount() > 0) {
                firstPositions = slm.findFirstVisibleItemPositions(null);
                position = firstPositions[0];
            }
            View firstVisibleChildView = lm.findViewByPosition(position);
            if (firstVisibleChildView == null) {
                return 0;
            }
            top = firstVisibleChildView.getTop();
            int itemHeight = firstVisibleChildView.getHeight();
            return position * itemHeight - top;
        }
        return 0;
    }

    /**
     * A null listener is ignored, so a listener cannot be cleared here. A non-null one creates the
     * ClickSupport on first use.
     */
    public void setOnItemClickListener(ClickSupport.OnItemClickListener listener) {
        if (listener != null) {
            ClickSupport.attach(this).setOnItemClickListener(listener);
        }

    }

    public void setOnItemLongClickListener(ClickSupport.OnItemLongClickListener listener) {
        if (listener != null) {
            ClickSupport.attach(this).setOnItemLongClickListener(listener);
        }
    }
}
