/*
 * Runnable that calls startAd on a BaseAdView held only weakly, so a run posted after the view has
 * been collected does nothing.
 */
package com.weibo.mobileads.ads;

import java.lang.ref.WeakReference;

public final class AdRefreshTask implements Runnable {

    private WeakReference<BaseAdView> presenterRef;

    AdRefreshTask(BaseAdView presenter) {
        presenterRef = new WeakReference<BaseAdView>(presenter);
    }

    @Override
    public final void run() {
        BaseAdView presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }
        presenter.startAd();
    }

}
