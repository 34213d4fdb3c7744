/*
 * Gives every grid item half of space on each side and pads the RecyclerView by the same half.
 * Neighbours are therefore separated by the full space, and so are items from the edges. For
 * example, space 10 gives 5 per side. Odd values round down: 7 gives 3.
 */
package com.sina.weibocamera.common.view.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    public GridSpaceItemDecoration(int space) {
        halfSpace = space / 2;
    }

    private int halfSpace;


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The padding is only reset when it differs, so it is not set again for every item.
        if (parent.getPaddingLeft() != halfSpace) {
            parent.setPadding(halfSpace, halfSpace, halfSpace, halfSpace);
            parent.setClipToPadding(false);
        }
        outRect.top = halfSpace;
        outRect.bottom = halfSpace;
        outRect.left = halfSpace;
        outRect.right = halfSpace;
    }
}
