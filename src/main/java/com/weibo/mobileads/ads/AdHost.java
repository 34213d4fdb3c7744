/*
 * Callbacks an ad view uses to reach its controller: click, close, shown and load-failure events,
 * plus the context, current ad, click state, key and view.
 */
package com.weibo.mobileads.ads;

import android.content.Context;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.RequestParams;
import com.weibo.mobileads.view.AdActionListener;

public interface AdHost {
    void handleClick();

    void handleClose();

    void onShown();

    Context getContext();

    AdInfo getCurrentAd();

    void setCurrentAd(AdInfo ad);

    boolean isClicked();

    void onLoadFailed(RequestParams.ErrorCode errorCode);

    String getAdKey();

    AdActionListener getAdView();
}
