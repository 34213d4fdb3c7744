package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.FilmAdjuster;

public class Film extends Filter {
    private FilmAdjuster mFilmAdjuster;

    public Film(Context context) {
        super(context);
        // This is the only assignment of the adjuster, so the instance stays fixed for the life of
        // this filter.
        this.mFilmAdjuster = new FilmAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mFilmAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFF88ABDA;
    }

    @Override
    public String getName() {
        return "黑白电影";
    }

    @Override
    public int getId() {
        return 16;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0016;
    }
}
