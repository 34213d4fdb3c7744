package com.sina.weibocamera.camerakit.process.filter.tool;

import com.sina.weibocamera.camerakit.process.filters.tool.ShiftShaft;
import com.weibo.image.core.filter.Adjuster;

/**
 * The tilt-shift tool as the editor drives it: the level picks the blur, 0 none, 1 the circle
 * (primary adjuster), 2 the line (secondary adjuster).
 */
public class MoveShaftFilterExt extends ShiftShaft {

    public Adjuster getPrimaryAdjuster() {
        return mCircleAdjuster;
    }

    public Adjuster getSecondaryAdjuster() {
        return mLineAdjuster;
    }

    public void setLevel(int level) {
        setType(level);
    }
}
