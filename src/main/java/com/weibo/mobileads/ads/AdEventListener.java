/*
 * Callbacks an ad host implements to hear of load start, success with or without an error code,
 * load failure, and an ad view's close, show and click.
 */
package com.weibo.mobileads.ads;

import com.weibo.mobileads.model.RequestParams;
import com.weibo.mobileads.view.AdActionListener;

public interface AdEventListener {

    void onLoadStart();

    void onAdLoaded(AdActionListener adView);

    void onAdLoadedWithListener(AdActionListener adView, RequestParams.ErrorCode errorCode);

    void onLoadFailed();

    void onAdClosed(AdActionListener adView);

    void onAdShown(AdActionListener adView);

    void onAdClicked(AdActionListener adView);
}
