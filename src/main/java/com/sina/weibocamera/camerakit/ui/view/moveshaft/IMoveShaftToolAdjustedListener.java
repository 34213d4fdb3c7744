/*
 * Listener for the move-shaft tool that adds a callback reporting the adjuster replaced when the
 * shaft type changes.
 */
package com.sina.weibocamera.camerakit.ui.view.moveshaft;

import com.sina.weibocamera.camerakit.ui.view.IToolAdjustedListener;
import com.weibo.image.core.filter.Adjuster;

public interface IMoveShaftToolAdjustedListener extends IToolAdjustedListener {

	void onAdjusterChanged(Adjuster oldAdjuster, Adjuster newAdjuster);

}
