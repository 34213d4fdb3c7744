/*
 * Wraps a two-tab TitleTabView, setting default titles at construction and passing title, label,
 * enable and selection calls on to it. Tab selections reach a TabSelectedListener that holds this
 * view. tabViewListener is stored here, where that listener can reach it.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.TitleTabView;
import com.sina.weibocamera.ui.view.OnBeforeTabSelectedListener;
import com.sina.weibocamera.ui.view.OnTabViewListener;
import com.sina.weibocamera.utils.DisplayUtils2;

/**
 * 话题首页 中间的menu 显示视图
 */
public class TopicHeadTabView extends LinearLayout {

    private TitleTabView titleTabView;
    OnTabViewListener tabViewListener;

    public TopicHeadTabView(Context context) {
        super(context);
        initView(context);
    }

    public TopicHeadTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicHeadTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.topic_headview_tabview, this);
        titleTabView = (TitleTabView) view.findViewById(R.id.tabview);
        // Only indexes 0 and 1 are ever addressed, so this wrapper assumes exactly two tabs.
        titleTabView.setTabTitle(0,"全部");
        titleTabView.setTabTitle(1,"精选");
        titleTabView.setOnTabSelectedListener(new TabSelectedListener(this));
    }

    public void selectTab(int index) {
        // The one-argument form always emits the selection event.
        selectTab(index, true);
    }

    public void selectTab(int index, boolean emit) {
        titleTabView.selectTab(index, emit);
    }

    public void setTabTitles(String tab1, String tab2) {
        titleTabView.setTabTitle(0,tab1);
        titleTabView.setTabTitle(1,tab2);
    }

    public void setTabLabels(String label1, String label2) {
        titleTabView.setTabLabel(0,label1);
        titleTabView.setTabLabel(1,label2);
    }

    public int getThisHeight() {
        // Gives a fixed 48dp in pixels, not the measured height: density 2 gives 96.
        return (int) (48 * DisplayUtils2.getDensity(getContext()));
    }

    public void setBeforeTabSelectedListener(OnBeforeTabSelectedListener tabSelectedListener) {
        titleTabView.setBeforeTabSelectedListener(tabSelectedListener);
    }

    public void setTabEnable(boolean flag) {
        titleTabView.setTabEnable(flag);
    }

    public void setTabViewListener(OnTabViewListener tabViewListener) {
        this.tabViewListener = tabViewListener;
    }
}
