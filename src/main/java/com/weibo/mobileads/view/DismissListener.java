/*
 * Package-private callback for closing an ad, flagged with whether the user closed it.
 */
package com.weibo.mobileads.view;

interface DismissListener {
	void closeAd(boolean byUser);
}
