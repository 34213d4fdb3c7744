/*
 * Sets up a tool entry that sets only a display name and an icon; this constructor attaches no
 * Adjuster or render.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;

public class Dehaze extends FilterExt {

    public Dehaze() {
        setName("去雾");
        setIconResource(R.drawable.adjust_quwu_selector);
    }
}
