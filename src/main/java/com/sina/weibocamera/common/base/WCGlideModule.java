package com.sina.weibocamera.common.base;

import android.content.Context;

import com.bumptech.glide.d.a_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.j;

/**
 * Glide module without custom options or components; manifest parsing is disabled.
 */
public class WCGlideModule extends a_2 {

    /**
     * Both a overloads are empty, leaving the builder and registry exactly as passed in.
     */
    @Override
    public void a(Context context, f_2 builder) {

    }

    @Override
    public void a(Context context, com.bumptech.glide.e_2 glide, j registry) {
    }

    @Override
    public boolean c() {
        return false;
    }
}
