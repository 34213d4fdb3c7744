/*
 * Sets up a tool entry with a display name and an icon only; no Adjuster or render is attached by
 * this constructor.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;

public class Enhance extends FilterExt {

    public Enhance() {
        setName("暗光增强");
        setIconResource(R.drawable.adjust_anguang_selector);
    }
}
