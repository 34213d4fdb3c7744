/*
 * Registers the LOMO preset (id 107) with the Filter base by returning constant metadata, while a
 * WeiboLomoAdjuster owned by the instance applies the effect.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WeiboLomoAdjuster;

public class WeiboLomo extends Filter {
    private WeiboLomoAdjuster mWeiboLomoAdjuster;

    public WeiboLomo(Context context) {
        super(context);
        // Built eagerly with the shared Context, so getAdjuster never returns null and always
        // returns this same instance.
        mWeiboLomoAdjuster = new WeiboLomoAdjuster(context);
    }

    @Override
    public int getId() {
        return 107;
    }

    @Override
    public String getName() {
        return "LOMO";
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0107;
    }

    @Override
    public Adjuster getAdjuster() {
        return mWeiboLomoAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Fully opaque tint, from the leading 0xff alpha byte.
        return 0xff7ecef4;
    }

}
