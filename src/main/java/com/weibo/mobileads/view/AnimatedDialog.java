/*
 * A dialog whose window animation style can be changed at runtime by rewriting its window's layout
 * attributes.
 */
package com.weibo.mobileads.view;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

public class AnimatedDialog extends Dialog {

	protected AnimatedDialog() {
		super(null);
	}

	public void applyWindowAnimations(int animations) {
		Window window = getWindow();
		// The attributes are read, changed and set back, because the window only takes up the new
		// animation when setAttributes is called.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.windowAnimations = animations;
		window.setAttributes(wl);
	}
}
