/*
 * A progress indicator with a message line, inflated from common_loading_view into this layout.
 * show makes the container and both children visible, and setLoading does the same before setting
 * the text. Nothing here hides them again, so callers change visibility themselves.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibocamera.R;

public class LoadingView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView contentView;

    public LoadingView(Context context) {
        super(context);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_loading_view, this);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        contentView = (TextView) view.findViewById(R.id.content);
    }


    public void show() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        contentView.setVisibility(VISIBLE);
    }

    /**
     * Exposes the bar itself so callers can change its state directly.
     */
    public ProgressBar getProgressbar() {
        return progressBar;
    }

    public void setLoading(String word) {
        show();
        contentView.setText(word);
    }
}
