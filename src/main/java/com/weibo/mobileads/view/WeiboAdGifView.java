package com.weibo.mobileads.view;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.sina.gifdecoder.GifDrawable;
import com.sina.gifdecoder.GifException;
import com.sina.gifdecoder.GifView;

/**
 * Plays a cached GIF ad with the gif decoder.
 */
public class WeiboAdGifView extends GifView {

    /** Set by AdViewFactory for each slot: false for flash ads, true for banners. */
    public static boolean sSkipDecodeCallback = true;

    public WeiboAdGifView(Context context) {
        super(context, null);
    }

    /**
     * Shows the GIF at the file uri, at width x height pixels, or filling the parent for -1.
     */
    public void loadGif(Uri uri, int width, int height) {
        setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
        try {
            setDrawable(new GifDrawable(uri.getPath()));
        } catch (GifException e) {
            setImageDrawable(null);
        }
    }
}
