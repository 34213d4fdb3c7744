/*
 * Wraps a two-tab TitleTabView for the topic header. Tabs 0 and 1 get default labels, and names,
 * counts, selection, enabling and a before-selection hook are forwarded to it. Tab selection goes
 * to a TabSelectedListener built with this view. setTabViewListener only stores a listener in a
 * package-private field.
 */
package com.sina.weibocamera.ui.view.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.AbstractTabView;
import com.sina.weibocamera.ui.view.TitleTabView;
import com.sina.weibocamera.utils.DensityUtil;

public class TopicHeadTabView extends LinearLayout {
    private TitleTabView tabView;
    AbstractTabView.OnTabSelectedListener tabViewListener;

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
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.topic_headview_tabview, this);
        tabView = (TitleTabView) root.findViewById(R.id.tabview);
        // These default labels stay until setTabNames replaces them. Only indices 0 and 1 are used
        // in this class.
        tabView.setTabText(0, "全部");
        tabView.setTabText(1, "精选");
        tabView.setOnTabSelectedListener(new TabSelectedListener(this));
    }

    public void selectTab(int index) {
        // Always selects; call setTabSelected to pass false.
        setTabSelected(index, true);
    }

    public void setTabSelected(int index, boolean isSelected) {
        tabView.setSelectedTab(index, isSelected);
    }

    public void setTabNames(String name1, String name2) {
        tabView.setTabText(0, name1);
        tabView.setTabText(1, name2);
    }

    public void setTabCounts(String count1, String count2) {
        tabView.setTabCount(0, count1);
        tabView.setTabCount(1, count2);
    }

    public int getThisHeight() {
        // Returns a fixed 48 dp rather than the measured height, e.g. 144 px at density 3.0, so it
        // gives a value even before layout.
        return (int)(48 * DensityUtil.getDensity(getContext()));
    }

    public void setBeforeTabSelectedListener(AbstractTabView.OnBeforeTabSelectedListener listener){
        tabView.setBeforeTabSelectedListener(listener);
    }

    public void setTabEnable(boolean isEnable){
        tabView.setTabEnable(isEnable);
    }

    public void setTabViewListener(AbstractTabView.OnTabSelectedListener listener) {
        this.tabViewListener = listener;
    }
}
