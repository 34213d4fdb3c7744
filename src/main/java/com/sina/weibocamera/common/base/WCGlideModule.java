package com.sina.weibocamera.common.base;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module without custom options or components; manifest parsing is disabled.
 */
public class WCGlideModule extends AppGlideModule {

    /**
     * Both overrides are empty, leaving the builder and registry exactly as passed in.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
