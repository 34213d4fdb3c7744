/*
 * Chains four single-purpose filters into one adjustable group. Frames enter the base filter, pass
 * through the contrast and tone-curve stages, and leave through the tint stage back into the
 * group. A single slider value drives all four stages, and each stage receives its own scaled
 * share of that value.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.GroupRender;

public class CompositeFilter extends GroupRender implements IAdjustable {
    private BaseFilter baseFilter = new BaseFilter();
    private ContrastFilter contrastFilter = new ContrastFilter();
    private ToneCurveFilter toneFilter = new ToneCurveFilter();
    private TintFilter tintFilter = new TintFilter();
    public CompositeFilter(){
        baseFilter.addTarget(contrastFilter);
        contrastFilter.addTarget(toneFilter);
        toneFilter.addTarget(tintFilter);
        tintFilter.addTarget(this);
        registerInitialFilter(baseFilter);
        registerFilter(contrastFilter);
        registerFilter(toneFilter);
        registerTerminalFilter(tintFilter);
    }
    //base:0.1 contrast:0.3 tone:0.3 tint:1.0
    @Override
    public void adjust(int progress, int minProgress, int maxProgress) {
        // r maps progress onto 0..1 across the slider range. With a range of 0..100 and progress
        // 100, r is 1 and the tint becomes (0.0235, 0, -0.0274); progress 0 gives no tint.
        float r = (progress - minProgress) * 1.0f / (maxProgress - minProgress);

        tintFilter.setTint(0.0235f*r,0.f,-0.0274f*r);
        toneFilter.adjust((int)((double)progress*0.3),minProgress,maxProgress);
        baseFilter.adjust((int)((double)progress*0.1),minProgress,maxProgress);
        contrastFilter.adjust((int)((double)progress*0.3),minProgress,maxProgress);
    }
}
