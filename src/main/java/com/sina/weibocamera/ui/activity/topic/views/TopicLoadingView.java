/*
 * Placeholder shown under the topic content, with three states inside logicLayout. Loading shows
 * the spinner, a message shows text without the spinner, and no-network shows tips and a retry
 * button. setContentHeight sizes logicLayout to fill the screen space left below the content. The
 * retry button triggers the RefreshListener only when a network is available. The view registers
 * itself as its own click listener, so taps on it are consumed.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.network.NetworkUtils;
import com.sina.weibocamera.utils.DisplayUtils2;

/**
 * 话题页 加载时 显示的
 */
public class TopicLoadingView extends LinearLayout implements View.OnClickListener {

    private RelativeLayout logicLayout;
    private RelativeLayout noNetLayout;
    private LinearLayout loadingLayout;
    private TextView logicText;
    private TextView netTipsText;
    private TextView initBackButton;
    private ProgressBar progressBar;

    private RefreshListener refreshListener;

    public TopicLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public TopicLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.topic_loading_view, this);
        logicLayout = (RelativeLayout) findViewById(R.id.logic_layout);
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        logicText = (TextView) findViewById(R.id.logic_text);
        netTipsText = (TextView) findViewById(R.id.net_tips_text);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        initBackButton = (TextView) findViewById(R.id.init_back_button);
        initBackButton.setOnClickListener(this);
        //点击屏蔽
        this.setOnClickListener(this);
    }

    /**
     * Shows the loading state with progressBar visible.
     */
    public void showLoading() {
        // Also hides the no-network block, so only the loading block shows.
        logicLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
    }

    /**
     * 根据内容的高度 计算空白布局的高度
     */
    public void setContentHeight(int contentHeight) {
        // Example: screen 1920, status bar 75, bottom layout 150 and content 1200 give 495.
        // Content of 1800 goes negative, so 30dp is used instead. The context must be an Activity
        // for the cast.
        int newHeight = DisplayUtils2.getScreenHeight(getContext())
                - DisplayUtils2.getStatusBarHeight((Activity) getContext())
                - (int) getContext().getResources().getDimension(R.dimen.topic_bottom_layout_height)
                - contentHeight;
        if (newHeight <= 0) {
            newHeight = DisplayUtils2.dip2px(getContext(), 30.0F);
        }
        // The cast requires logicLayout to sit inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logicLayout.getLayoutParams();
        layoutParams.height = newHeight;
        logicLayout.setLayoutParams(layoutParams);
    }

    public void showLogicText(String loadingText) {
        // Reuses the loading layout and then hides only the spinner, leaving the message visible.
        showLoading();
        progressBar.setVisibility(GONE);
        logicText.setText(loadingText);
    }

    public void showNoNetTips(String netTips, String netBackButton) {
        showNoNet();
        netTipsText.setText(netTips);
        initBackButton.setText(netBackButton);
    }

    public void showNoNet() {
        logicLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
    }


    public void hideLogic() {
        logicLayout.setVisibility(GONE);
    }

    public void showLogic() {
        logicLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        if (v == initBackButton) {
            // Clicks on any other view do nothing. With no network, or no listener set, the
            // no-network tips stay on screen.
            if (refreshListener != null && NetworkUtils.isNetworkAvailable(getContext())) {
                showLoading();
                refreshListener.onRefresh();
            }
        }
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
