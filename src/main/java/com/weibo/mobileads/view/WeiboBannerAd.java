/*
 * A RelativeLayout that creates a BannerAdController for one position and holds the controller's
 * container as its only child. The controller reports ad actions back through this
 * AdActionListener: a tap reports the click and tells the listener, showAd reveals the container,
 * and closeAd reports the close, stops visibility and refresh, hides the banner and tells the
 * listener last. loadAd starts the cycle.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weibo.mobileads.ads.AdEventListener;
import com.weibo.mobileads.ads.BannerAdController;
import com.weibo.mobileads.callback.ActionListener;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.model.RequestParams;

/**
 * 横幅广告: a banner slot of one ad position, driven by its BannerAdController.
 */
public class WeiboBannerAd extends RelativeLayout implements AdActionListener {

    private final BannerAdController adController;
    private final ViewGroup adLayout;
    private ActionListener webviewDelegate;

    public WeiboBannerAd(Context context, String posId, AdSize adSize, RequestParams requestParams) {
        super(context);
        // Passing this makes the banner the controller's action listener, so the container must be
        // fetched after construction.
        adController = new BannerAdController(context, posId, this, adSize, requestParams);
        adLayout = adController.getContainer();
        addView(adLayout);
    }

    public ViewGroup getAdLayout() {
        return adLayout;
    }

    public void setAdListener(AdEventListener listener) {
        adController.setListener(listener);
    }

    public void setAdWebviewDelegate(ActionListener webviewDelegate) {
        this.webviewDelegate = webviewDelegate;
    }

    /** Loads an ad of the position into the banner, which must be on screen. */
    public void loadAd() {
        adController.setVisible(true);
        adController.scheduleRefresh(0);
    }

    @Override
    public void onAdStart() {
    }

    @Override
    public void onAdPause() {
    }

    /** A tap on the ad: the click is reported and the listener told. */
    @Override
    public void onAdResume() {
        adController.handleClick();
        adController.notifyClicked();
    }

    @Override
    public void showAd() {
        adLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeAd(boolean byUser) {
        adController.handleClose();
        adController.setVisible(false);
        adController.cancelRefresh();
        // GONE hides the outer banner while showAd only shows the inner adLayout, so a later
        // showAd leaves a closed banner off screen.
        setVisibility(View.GONE);
        adController.notifyClosed();
    }

    @Override
    public ActionListener getmAdWebviewDelegate() {
        return webviewDelegate;
    }
}
