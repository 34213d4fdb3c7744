package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.DocumentaryAdjuster;

public class Documentary extends Filter {
    private DocumentaryAdjuster mDocumentaryAdjuster;

    public Documentary(Context context) {
        super(context);
        // This is the only place the adjuster is assigned, so getAdjuster never returns a fresh
        // one.
        this.mDocumentaryAdjuster = new DocumentaryAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mDocumentaryAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFF8C97CB;
    }

    @Override
    public String getName() {
        return "纪实";
    }

    @Override
    public int getId() {
        return 14;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0014;
    }
}
