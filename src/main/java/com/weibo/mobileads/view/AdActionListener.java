/*
 * Callbacks an ad view answers for its lifecycle, for showing and closing, and for handing out its
 * web view delegate.
 */
package com.weibo.mobileads.view;

import com.weibo.mobileads.callback.ActionListener;

public interface AdActionListener {
	public void onAdStart();
	public void onAdPause();
	public void onAdResume();
	public void showAd();
	public void closeAd(boolean byUser);
	public ActionListener getmAdWebviewDelegate();
}
