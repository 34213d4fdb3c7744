/*
 * Sizes grid cells for a GridLayoutManager by asking the wrapped adapter whether each position is
 * a header or footer.
 */
package com.sina.weibocamera.common.base.adapter;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private HeaderFooterRecycleAdapter mAdapter;
    private int mSpanSize = 1;

    public HeaderSpanSizeLookup(HeaderFooterRecycleAdapter adapter, int spanSize) {
        mAdapter = adapter;
        mSpanSize = spanSize;
    }

    // Headers and footers take the configured span, regular items take one cell.
    @Override
    public int getSpanSize(int position) {
        // With spanSize 3, a header position returns 3 and fills the row, while any other position
        // returns 1.
        boolean isHeaderOrFooter = mAdapter.isHeader(position) || mAdapter.isFooter(position);
        return isHeaderOrFooter ? mSpanSize : 1;
    }
}
