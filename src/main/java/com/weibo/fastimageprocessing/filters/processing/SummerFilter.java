package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.colour.LookupFilter;

/**
 * The summer look: the xiari colour lookup table.
 */
public class SummerFilter extends LookupFilter {

    public SummerFilter(Context context) {
        super(context, R.drawable.xiari);
    }
}
