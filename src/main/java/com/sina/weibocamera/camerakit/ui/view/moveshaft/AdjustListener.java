/*
 * Adds to the adjust action callbacks one that receives a modifier and a watermark Adjuster.
 */
package com.sina.weibocamera.camerakit.ui.view.moveshaft;

import com.sina.weibocamera.camerakit.ui.view.AdjustActionListener;
import com.weibo.image.core.filter.Adjuster;

public interface AdjustListener extends AdjustActionListener {

    void onAdjust(Adjuster modifier, Adjuster watermark);

}
