/*
 * Brightens or darkens an image by scaling all three colour channels by one gain, measured in
 * stops as 2 raised to the step count.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import com.weibo.image.core.filter.IAdjustable;

public class ExposureFilter extends ChannelGainFilter implements IAdjustable {
    public ExposureFilter(float exposureSteps) {
        super((float)Math.pow(2.0,exposureSteps),(float)Math.pow(2.0,exposureSteps),(float)Math.pow(2.0,exposureSteps));
    }

    @Override
    public void adjust(int progress, int minProgress, int maxProgress) {
        // On 0..100, progress 100 gives one stop and a gain of 2, while progress 0 gives a gain of
        // 1.
        float exposureSteps = (progress * 1.0f / (maxProgress - minProgress));
        setGains((float)Math.pow(2.0,exposureSteps),(float)Math.pow(2.0,exposureSteps),(float)Math.pow(2.0,exposureSteps) );
    }
}
