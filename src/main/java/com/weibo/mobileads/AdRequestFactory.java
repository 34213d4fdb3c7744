/*
 * Hands out ad request callbacks bound to an ad view; the nested interface lists the completion,
 * result and visibility notifications that AdRequestTask implements.
 */
package com.weibo.mobileads;

import com.weibo.mobileads.ads.BaseAdView;
import com.weibo.mobileads.model.RequestParams;

public class AdRequestFactory {
	public static AdRequestCallback createAdRequest(BaseAdView adView) {
		// The view is passed in as an AdHost, which the AdRequestTask constructor casts back to
		// BaseAdView.
		return new AdRequestTask(adView);
	}

	public static interface AdRequestCallback {
		public void onComplete();
		public void onResult(RequestParams parm);
		public void onVisibilityChanged(boolean visible);
	}
}
