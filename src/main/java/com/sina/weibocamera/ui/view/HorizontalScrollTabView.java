/*
 * Shows a row of equal-width text tabs inside a horizontal scroll view and highlights the chosen
 * one. setTitles rebuilds one TabItemView per title and applies the current index again. A tap
 * only notifies the OnTabChooseListener, so the caller calls setCurrentItem to move the highlight.
 * getCurrentTitle reads the stored titles at currentIndex.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.utils.LogUtils;

import java.util.ArrayList;

public class HorizontalScrollTabView extends LinearLayout {
    private String[] titles;
    private int currentIndex = 0;

    private int lineWidth = 1;
    private LinearLayout tabContainer;

    /**
     * ARGB color values for the text of selected and unselected tabs.
     */
    private int selectedColor = 0XFFFF5F5F;
    private int unselectedColor = 0XFF444444;

    private int lineColor = 0XFFF13D2F;
    private OnTabChooseListener listener;
    private HorizontalScrollView scrollView;

    public HorizontalScrollTabView(Context context) {
        super(context);
        init();
    }

    public HorizontalScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalScrollTabView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutParams lpFill = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lpFill);
        setGravity(Gravity.CENTER_HORIZONTAL);

        scrollView = new HorizontalScrollView(getContext());
        FrameLayout.LayoutParams scrollViewLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollViewLayout);
        scrollView.setHorizontalScrollBarEnabled(false);

        tabContainer = new LinearLayout(getContext());
        LayoutParams layoutParamsTask = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tabContainer.setLayoutParams(layoutParamsTask);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);

        // The scroll view holds one horizontal container, and that container holds the tabs.
        scrollView.addView(tabContainer);
        addView(scrollView);
    }


    public void setTitles(ArrayList<String> titles) {
        // A null or empty list leaves the tabs unchanged; otherwise the titles are copied into an
        // array in order.
        if (titles == null || titles.size() <= 0) {
            return;
        }
        String[] stringArray = new String[titles.size()];
        for (int i = 0; i < titles.size(); i++) {
            stringArray[i] = titles.get(i);
        }
        setTitles(stringArray);
    }

    public void setTitles(String[] titles) {
        // An empty array is ignored; a non-empty one replaces every existing tab.
        if (titles.length < 1) {
            return;
        }
        this.titles = titles;
        tabContainer.removeAllViews();
        TabItemView tabView;
        for (int i = 0, len = titles.length; i < len; i++) {
            tabView = new TabItemView(getContext());
            tabView.setText(titles[i]);
            // Each listener captures its own copy of the index, so tapping tab i reports i.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabChoose(position);
                    }
                }
            });
            tabContainer.addView(tabView);
        }
        // currentIndex survives a title change, so the same position stays highlighted. If the new
        // list is too short for it, no tab is highlighted.
        setCurrentItem(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }


    /**
     * Logs every title and the current index, then returns the title at currentIndex.
     */
    public String getCurrentTitle() {
        for (int i = 0; i < titles.length; i++) {
            LogUtils.log("===+getCurrentTitle: " + titles[i]);
        }
        LogUtils.log("===+currentIndex: " + currentIndex);
        return titles[currentIndex];
    }



    /**
     * Stores the position even when no tab matches it. The one child at that index is marked
     * selected and gets the chosen color and background; the others get the unselected ones. The
     * scroll view is not moved.
     */
    public void setCurrentItem(int position) {
        currentIndex = position;
        int size = tabContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            TabItemView itemView = (TabItemView) tabContainer.getChildAt(i);
            boolean needSelect = (i == position);
            itemView.setSelected(needSelect);
            if (needSelect) {
                itemView.setChooseStatus(true);
            } else {
                itemView.setChooseStatus(false);
            }

        }
    }


    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setTabOnChooseListener(OnTabChooseListener listener) {
        this.listener = listener;

    }

    public interface OnTabChooseListener {
        void onTabChoose(int position);
    }

    public class TabItemView extends LinearLayout {
        private TextView tabName;

        public TabItemView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.home_horizontal_item, this, true);
            tabName = (TextView) findViewById(R.id.tab_name);
            tabName.setFocusable(true);
            tabName.setSingleLine(true);
            tabName.setTextColor(unselectedColor);
            // Each tab is one sixth of the screen width less 15 dp, so six fit across and more
            // scroll. For example, on a 1080 px screen where 15 dp converts to 45 px, integer
            // division gives (1080 - 45) / 6 = 172 px.
            int itemWidth = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(15f)) / 6;
            setLayoutParams(new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
        }

        public void setChooseStatus(boolean isChoose) {
            tabName.setTextColor(isChoose ? selectedColor : unselectedColor);
            tabName.setBackgroundResource(isChoose ? R.drawable.corner_tab_layout : R.drawable.corner_tab_layout_un);
        }

        public void setText(String text) {
            // Null or empty text shows as an empty tab.
            if (TextUtils.isEmpty(text)) {
                tabName.setText("");
            } else {
                tabName.setText(text);
            }
        }
    }
}
