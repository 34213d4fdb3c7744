package com.sina.weibocamera.common.view.recycler;

/**
 * GridSpaceItemDecoration under the name the screens use.
 */
public class GridItemDecoration extends GridSpaceItemDecoration {

    public GridItemDecoration(int space) {
        super(space);
    }
}
