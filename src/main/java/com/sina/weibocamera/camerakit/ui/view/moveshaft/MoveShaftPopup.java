/*
 * Forwards each callback of the tilt-shift window to the given AdjustListener, one call for one
 * call, so the panel's owner hears every change through that single interface. The wrapper keeps
 * no state and does nothing else.
 */
package com.sina.weibocamera.camerakit.ui.view.moveshaft;

import android.content.Context;

import com.sina.weibocamera.camerakit.process.filter.tool.MoveShaftFilterExt;
import com.weibo.image.core.filter.Adjuster;

/**
 * The tilt-shift panel of the picture editor: MoveShaftPopupWindow reporting to an
 * AdjustListener. Done reports onPanelClosed, cancel onBuffingApplied, a shape drag starting
 * onShapeFaceApplied and ending onEyeApplied.
 */
public class MoveShaftPopup extends MoveShaftPopupWindow {

    public MoveShaftPopup(Context context, int panelHeight, MoveShaftFilterExt tool, final AdjustListener listener) {
        super(context, panelHeight, tool, new IMoveShaftToolAdjustedListener() {
            @Override
            public void onAdjusterChanged(Adjuster oldAdjuster, Adjuster newAdjuster) {
                // Both adjusters pass through unchanged and in the same order.
                listener.onAdjust(oldAdjuster, newAdjuster);
            }

            @Override
            public void onToolAdjusted(int value) {
                // The slider value reaches onLevelChanged as given, with no scaling or range check
                // here.
                listener.onLevelChanged(value);
            }

            @Override
            public void onClickCancel() {
                listener.onBuffingApplied();
            }

            @Override
            public void onClickOk() {
                listener.onPanelClosed();
            }

            @Override
            public void onTouchDown() {
                listener.onShapeFaceApplied();
            }

            @Override
            public void onTouchUp() {
                listener.onEyeApplied();
            }
        });
    }
}
