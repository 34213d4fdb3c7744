/*
 * Filter tool for id 10 backed by one FoodAdjuster, with a fixed name, an icon drawable and an
 * opaque name colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.FoodAdjuster;

public class Food extends Filter {
    private FoodAdjuster mFoodAdjuster;

    public Food(Context context) {
        super(context);
        this.mFoodAdjuster = new FoodAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mFoodAdjuster;
    }

    /**
     * Implements the abstract colour method from Filter without the annotation; it uses the same
     * ARGB value as Barbecue and Literature.
     */
    public int getNameBackgroundColor() {
        return 0xFFF8B551;
    }

    @Override
    public String getName() {
        return "美食";
    }

    @Override
    public int getId() {
        return 10;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0010;
    }
}
