/*
 * Provides a horizontal LinearLayout of tabs in which at most one child is marked selected.
 * Construction reads the styled attributes, lets a subclass read its own in onParseAttributes,
 * calls initTabs to add the children, and then selects position 0. Tabs built by createTabView use
 * their index as the view id and this view as the click listener, so a click turns into selectTab
 * through that id. selectTab records currentPosition, calls the before-listener, updates every
 * child's selected state, and then calls the after-listener.
 */
package com.sina.weibocamera.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibocamera.R;

public abstract class AbstractTabView extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the simple name of the runtime subclass, not AbstractTabView.
     */
    protected final String tagName = getClass().getSimpleName();
    /**
     * Tab 改变监听器.
     */
    private OnTabSelectedListener onTabSelectedListener;
    /**
     * 即将切换Tab时触发的监听.
     */
    private BeforeTabSelectedListener beforeTabSelectedListener;

    private ColorStateList tabTextColor;

    /**
     * Layout resource that createTab inflates for each tab; it stays -1 unless the styled
     * attribute handled in case 1 is set.
     */
    private int itemStyle = -1;

    /**
     * -1 means no tab is selected yet, so the first selectTab call, even for position 0, is never
     * treated as a repeat.
     */
    private int currentPosition = -1;

    public AbstractTabView(Context context) {
        super(context);
        parseAttributes(null);
    }

    public AbstractTabView(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public AbstractTabView(Context context,
                           AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
    }

    /**
     * Called from parseAttributes during construction, so it runs before any subclass field
     * initializers or constructor body; it should add the tab children so that setCurrentTab(0)
     * has something to select.
     */
    protected abstract void initTabs();

    public View createTab(int index) {
        return createTabView(index, itemStyle);
    }

    /**
     * The index becomes the view id, which onClick reads back as the position, so tabs must be
     * added in index order for the id to match the child position. Weight 1 spreads the tabs
     * evenly across the horizontal layout.
     */
    protected View createTabView(int index, int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        view.setId(index);
        view.setOnClickListener(this);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Out-of-range and already-selected positions are ignored without notifying anyone. With
     * isInvoke false the selected states still change but neither listener is called. The
     * before-listener gets the old position, which is -1 on the first selection, for example (-1,
     * 0) at construction.
     */
    public void selectTab(int position, boolean isInvoke) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        /** 点击了同一个按钮 */
        if (this.currentPosition == position) {
            return;
        }

        // 触发切换前的监听
        if (beforeTabSelectedListener != null && isInvoke) {
            beforeTabSelectedListener.beforeTabSelected(currentPosition, position);
        }

        // 更新标签
        updateTabStates(position);

        // Updated only after the before-listener and the state change, so that listener can still
        // read the old value through getCurrentPosition.
        this.currentPosition = position;
        if (onTabSelectedListener != null && isInvoke) {
            onTabSelectedListener.onTabSelected(getChildAt(position), position);
        }
    }

    @SuppressLint("InflateParams")
    protected void parseAttributes(AttributeSet attrs) {
        // In the layout editor preview nothing is set up at all, including orientation and tabs.
        if (!isInEditMode()) {
            setOrientation(HORIZONTAL);

            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTabView);
            // 遍历所有属性，做对应设置
            final int indexCount = array.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                final int attr = array.getIndex(i);

                // getIndex returns the attribute's index within the CustomTabView styleable, so
                // the case numbers are those indices: 0 sets the background, 1 the tab layout, 2
                // the text colors.
                switch (attr) {
                    case 0:
                        int bgRes = array.getResourceId(attr, -1);
                        // getResourceId returns the -1 default when the value is not a resource,
                        // so only a real id sets the background.
                        if (bgRes > 0) {
                            setBackgroundResource(bgRes);
                        }
                        break;
                    case 1:
                        itemStyle = array.getResourceId(attr, -1);
                        break;
                    case 2:
                        tabTextColor = array.getColorStateList(attr);
                        break;
                }
            }
            array.recycle();

            onParseAttributes(attrs);

            // Order matters: attributes, including the tab layout in itemStyle, must be read
            // before initTabs builds the tabs, and the tabs must exist before position 0 is
            // selected.
            initTabs();

            // 默认选择第一个Tab
            setCurrentTab(0);
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Resetting lets the next selectTab, even for the previously selected position, run again
        // and apply the selected state to the new child; only this one-argument addView overload
        // does this.
        currentPosition = -1;
    }

    /**
     * 更新Tab状态
     *
     * @param index 要选中Tab的索引
     */
    protected void updateTabStates(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i == index) {
                getChildAt(i).setSelected(true);
            } else {
                getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * 解析新增加的属性。该方法调用在initTabs之前，因此该方法中不可初始化tab状态
     */
    protected void onParseAttributes(AttributeSet attrs) {
    }

    /**
     * 设置当前被选择tab.
     */
    public void setCurrentTab(int index) {
        selectTab(index, true);
    }

    /**
     * 获取当前选中位置
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    protected int getItemStyle() {
        return itemStyle;
    }

    @Override
    public void onClick(View v) {
        // The clicked tab's view id is its index, as assigned in createTabView.
        setCurrentTab(v.getId());
    }

    /**
     * 设置在即将切换tab的时候，执行的操作监听.
     */
    public void setBeforeTabSelectedListener(BeforeTabSelectedListener listener) {
        this.beforeTabSelectedListener = listener;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    public interface BeforeTabSelectedListener {
        void beforeTabSelected(int prePosition, int nowPosition);
    }

    /**
     * The Interface OnTabSelectedListener.
     */
    public interface OnTabSelectedListener {

        /**
         * On tab change.
         */
        void onTabSelected(View view, int position);
    }

    /**
     * 设置<code>Tab</code>是否可点击.
     */
    public void setTabEnable(boolean enable) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enable);
        }
    }

}
