package com.sina.weibocamera.ui.ptrefresh;

/**
 * The header or footer a BasePullToRefresh shows while it is pulled, armed and refreshing. An
 * implementation is a View.
 */
public interface LoadingLayout {

    void pullToRefresh(BasePullToRefresh<?> view);

    void releaseToRefresh(BasePullToRefresh<?> view);

    void refreshing(BasePullToRefresh<?> view);

    void reset(BasePullToRefresh<?> view);

    int getLoadingLayoutHeight();

    void setPullLabel(String pullLabel);

    void setRefreshingLabel(String refreshingLabel);

    void setReleaseLabel(String releaseLabel);
}
