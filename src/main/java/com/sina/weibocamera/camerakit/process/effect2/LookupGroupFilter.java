/*
 * Groups a look-up render fed by a drawable table with a noise-mask stage after it, so frames flow
 * through the lookup, then the noise stage, then out of the group. One slider value is passed
 * unchanged to both stages.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.GroupRender;
import com.weibo.image.core.render.LookupRender;

public class LookupGroupFilter extends GroupRender implements IAdjustable{
    private NoiseMaskFilter noiseFilter;
    private LookupRender lookupRender;
    public LookupGroupFilter(Context context){
        // The table bitmap goes through the shared memory cache, as it does for the other
        // table-driven filters in this package.
        lookupRender = new LookupRender(context, R.drawable.heibaidianying,
                BitmapMemoryCache.getInstance());
        noiseFilter = new NoiseMaskFilter(context, R.drawable.noise_mask);
        lookupRender.addTarget(noiseFilter);
        noiseFilter.addTarget(this);
        registerInitialFilter(lookupRender);
        registerTerminalFilter(noiseFilter);
    }

    @Override
    public void adjust(int progress, int minProgress, int maxProgress) {
        noiseFilter.adjust(progress,minProgress,maxProgress);
        lookupRender.adjust(progress,minProgress,maxProgress);
    }
}
