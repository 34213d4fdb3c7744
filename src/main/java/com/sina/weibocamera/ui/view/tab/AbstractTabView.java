/*
 * Horizontal strip of tab views in which each child's id equals its position, so a click maps
 * straight to a selection index. Construction reads the background and item layout attributes,
 * then runs the subclass hooks onInitiateAttrs and onAddViews in that order; all of this is
 * skipped in edit mode. selectTab keeps exactly one child selected, remembers it in
 * mCurrentPosition, and brackets the change with the before and after listeners.
 */
package com.sina.weibocamera.ui.view.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibocamera.R;

public abstract class AbstractTabView extends LinearLayout implements View.OnClickListener {
    public interface IBeforeTabSelectedListener {
        void beforeTabSelected(int oldPos, int newPos);
    }

    public interface IOnTabSelectedListener {
        void onTabSelected(View v, int position);
    }

    protected final String TAG = getClass().getSimpleName();

    /**
     * Layout resource inflated for each tab; -1 until attribute index 2 sets it, and the
     * subclasses only build tabs when it is positive.
     */
    private int mItemStyle = -1;

    private IOnTabSelectedListener mTabSelectedListener;
    private IBeforeTabSelectedListener mBeforeTabSelectedListener;

    /**
     * Index of the selected tab, -1 when none; every addView resets it, so the next selectTab
     * fires even for the same index.
     */
    private int mCurrentPosition = -1;

    public AbstractTabView(Context context) {
        super(context);
        onInitialize(null);
    }

    public AbstractTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInitialize(attrs);
    }

    public AbstractTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitialize(attrs);
    }

    public void addView(int position) {
        addView(createView(position, mItemStyle));
    }

    public void addView(int position, int itemStyle) {
        addView(createView(position, itemStyle));
    }

    @Override
    public void addView(final View child) {
        super.addView(child);
        mCurrentPosition = -1;
    }

    public View createView(int position) {
        return createView(position, mItemStyle);
    }

    @SuppressLint({"InflateParams"})
    protected View createView(int position, int itemStyle) {
        // Inflating with a null parent drops the layout's root params; the weight-1 params set
        // below split the row's width evenly across tabs.
        View view = LayoutInflater.from(getContext()).inflate(itemStyle, null);
        // The id doubles as the tab index that onClick and onTabSelected rely on; subclasses pass
        // 0..n-1 in the order they add tabs.
        view.setId(position);
        view.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        view.setLayoutParams(params);
        return view;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    protected int getItemStyle() {
        return mItemStyle;
    }

    protected abstract void onAddViews();

    @Override
    public void onClick(View v) {
        selectTab(v.getId());
    }

    @SuppressLint("InflateParams")
    protected void onInitialize(AttributeSet attrs) {
        // In the layout editor no attributes are read and no tabs are built.
        if (!isInEditMode()) {
            setOrientation(HORIZONTAL);
            Context context = getContext();
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomTabView);
            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                // attribute index within R.styleable.CustomTabView
                int attr = typedArray.getIndex(i);
                // Index 0 sets the strip background only when it names a real resource; index 2
                // sets the per-tab layout.
                if (attr == 0) {
                    int res = typedArray.getResourceId(attr, -1);
                    if (res > 0) {
                        setBackgroundResource(res);
                    }
                } else if (attr == 2) {
                    mItemStyle = typedArray.getResourceId(attr, -1);
                }
            }
            typedArray.recycle();
            // Subclass attributes are read before onAddViews, which builds the tabs from them.
            onInitiateAttrs(attrs);
            onAddViews();
        }
    }

    protected void onInitiateAttrs(AttributeSet attrs) {
    }

    /**
     * Marks the child whose id equals position as selected and clears every other child, so the
     * previous tab loses its selected state.
     */
    protected void onTabSelected(final int position) {
        for (int i = 0; i < this.getChildCount(); i++) {
            if (position == this.getChildAt(i).getId()) {
                this.getChildAt(i).setSelected(true);
            } else {
                this.getChildAt(i).setSelected(false);
            }
        }
    }

    public void selectTab(int position) {
        selectTab(position, true);
    }

    /**
     * With notify false the selection still changes but neither listener is called, letting
     * callers move the selection without callbacks.
     */
    public void selectTab(int position, boolean notify) {
        // Out-of-range positions, including -1, are ignored without error.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        // Reselecting the current tab does nothing. Example: three tabs with 1 selected;
        // selectTab(1) is a no-op, while selectTab(2) calls beforeTabSelected(1, 2), updates the
        // views, stores 2, then calls onTabSelected with child 2.
        if(mCurrentPosition !=  position) {
            if (mBeforeTabSelectedListener != null && notify) {
                mBeforeTabSelectedListener.beforeTabSelected(mCurrentPosition, position);
            }
            onTabSelected(position);
            mCurrentPosition = position;
            if (mTabSelectedListener != null && notify) {
                mTabSelectedListener.onTabSelected(getChildAt(position), position);
            }
        }
    }

    public void setBeforeTabSelectedListener(IBeforeTabSelectedListener listener) {
        mBeforeTabSelectedListener = listener;
    }

    public void setOnTabSelectedListener(IOnTabSelectedListener listener) {
        mTabSelectedListener = listener;
    }
}
