/*
 * Horizontally scrolling tab strip. A vertical container holds a HorizontalScrollView that wraps a
 * horizontal row of TabItemView children, one per title. setTitles rebuilds the row and reapplies
 * the current index. setCurrentItem marks the tab at that index as selected, recolors every title,
 * shows only that tab's indicator line and scrolls the chosen tab toward the screen center. Each
 * tab gets a TabClickListener carrying its index, and TabItemView reads the color and line-height
 * fields when tabs are created or their status changes.
 */
package com.sina.weibocamera.ui.view.discover;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ScreenUtil;

import com.sina.weibocamera.utils.LogUtils;

import java.util.ArrayList;

public class DiscoverTabView extends LinearLayout {
    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;
    private String[] titles;

    /**
     * Indicator height in dp, converted to pixels when each indicator is created.
     */
    private int lineHeight = 1;
    private int currentIndex = 0;
    /**
     * Colors are ARGB ints with full alpha. By default the selected title color and the indicator
     * line color share the same value.
     */
    private int selectedColor = 0xFFF13D2F;
    private int normalColor = 0xFF666666;
    private int lineColor = 0xFFF13D2F;

    /**
     * Stored by setTabOnChooseListener; setCurrentItem does not notify it.
     */
    OnTabChooseListener tabListener;

    public DiscoverTabView(Context context) {
        super(context);
        initViews();
    }

    public DiscoverTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DiscoverTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER_HORIZONTAL);

        scrollView = new HorizontalScrollView(getContext());
        android.widget.FrameLayout.LayoutParams scrollParams = new android.widget.FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);
        scrollView.setHorizontalScrollBarEnabled(false);

        tabContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams containerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        tabContainer.setLayoutParams(containerParams);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(tabContainer);
        addView(scrollView);
    }

    /**
     * Centers the tab against the screen width, not this view's width. Example: a tab at left
     * 300px that is 200px wide, on a 1080px screen, gives 300 + 100 - 540 = -140, which the scroll
     * view clamps to 0. An index with no child does nothing.
     */
    private void scrollToTab(int index) {
        View child = tabContainer.getChildAt(index);
        if (child != null) {
            int childWidth = child.getMeasuredWidth();
            int childLeft = child.getLeft();
            int selectTo = childLeft + childWidth / 2 - ScreenUtil.getScreenWidth() / 2;
            scrollView.smoothScrollTo(selectTo, 0);
        }
    }

    /**
     * Copies the list into an array and delegates. A null or empty list is ignored and leaves the
     * tabs unchanged.
     */
    public void setTitles(ArrayList<String> titles) {
        if (titles != null && titles.size() > 0) {
            String[] temp = new String[titles.size()];
            for (int i = 0; i < titles.size(); i++) {
                temp[i] = titles.get(i);
            }
            setTitles(temp);
        }
    }

    /**
     * An empty array is ignored. Existing tabs are removed before the new ones are added.
     * currentIndex is kept rather than reset, so the previous selection is reapplied to the new
     * row.
     */
    public void setTitles(String[] titles) {
        if (titles.length >= 1) {
            this.titles = titles;
            tabContainer.removeAllViews();
            for (int i = 0; i < titles.length; i++) {
                TabItemView temp = new TabItemView(getContext());
                temp.setText(titles[i]);
                temp.setOnClickListener(new TabClickListener(this, i));
                tabContainer.addView(temp);
            }
            setCurrentItem(currentIndex);
        }
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Logs every title and the current index, then returns the title at currentIndex. titles stays
     * null until setTitles has accepted a non-empty array.
     */
    public String getCurrentTitle() {
        for (int i = 0; i < titles.length; i++) {
            LogUtils.d("===+getCurrentTitle: " + titles[i]);
        }
        LogUtils.d("===+currentIndex: " + currentIndex);
        return titles[currentIndex];
    }

    /**
     * The index is stored even if no tab has it. In that case no tab is selected and no scroll
     * happens.
     */
    public void setCurrentItem(int current) {
        currentIndex = current;
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TabItemView item = (TabItemView) tabContainer.getChildAt(i);
            item.setSelected(i == current);
            if (item.isSelected()) {
                item.setChooseStatus(true);
            } else {
                item.setChooseStatus(false);
            }
        }
        scrollToTab(current);
    }

    /**
     * Only indicators created after this call pick up the new color, because initIndicator reads
     * it once at creation.
     */
    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void setTabOnChooseListener(OnTabChooseListener listener) {
        this.tabListener = listener;
    }

    public interface OnTabChooseListener {
        void onTabChoose(int index);
    }

    /**
     * This is an inner class, not a static one, so each tab reads the outer view's colors and
     * lineHeight.
     */
    public class TabItemView extends LinearLayout {
        private TextView titleView;
        private ImageView indicatorView;

        public TabItemView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            setGravity(Gravity.CENTER_HORIZONTAL);
            initTitle();
            initIndicator();
        }

        private void initTitle() {
            titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            titleView.setFocusable(true);
            titleView.setTextSize(15);
            titleView.setSingleLine(true);
            titleView.setTextColor(normalColor);
            // Weight 1 lets the title take the space above the indicator. The 11dp side margins
            // set the spacing between tabs, and the 1dp bottom margin separates the title from the
            // line.
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.setMargins(DensityUtil.dpToPx(11.0F), 0, DensityUtil.dpToPx(11.0F), DensityUtil.dpToPx(1.0F));
            titleView.setLayoutParams(params);
            addView(titleView);
        }

        private void initIndicator() {
            indicatorView = new ImageView(getContext());
            indicatorView.setBackgroundColor(lineColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dpToPx(lineHeight));
            // The line spans the tab minus 10dp on each side and is lineHeight dp tall.
            params.setMargins(DensityUtil.dpToPx(10.0F), 0, DensityUtil.dpToPx(10.0F), 0);
            indicatorView.setLayoutParams(params);
            addView(indicatorView);
        }

        public void setChooseStatus(boolean isChoose) {
            titleView.setTextColor(isChoose ? selectedColor : normalColor);
            // INVISIBLE rather than GONE keeps the line's space, so tab heights do not change when
            // the selection moves.
            indicatorView.setVisibility(isChoose ? VISIBLE : INVISIBLE);
        }

        public void setText(String text) {
            // Null or empty text is shown as an empty title.
            if (TextUtils.isEmpty(text)) {
                titleView.setText("");
            } else {
                titleView.setText(text);
            }
        }

    }
}
