/*
 * Item decoration that gives each RecyclerView item a right-side gap only, sized by z.a(12.0f) and
 * truncated to int, with zero offset on the left, top and bottom.
 */
package com.sina.weibocamera.ui.activity.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ProcessMultiPicHelper$1 extends RecyclerView.ItemDecoration {
    final ProcessMultiPicHelper this$0;

    ProcessMultiPicHelper$1(ProcessMultiPicHelper this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, (int) com.sina.weibocamera.utils.z.a(12.0f), 0);
    }
}
