/*
 * Draws a horizontally scrolling row of tabs above a ViewPager. It paints dividers between tabs, a
 * moving indicator line under the current tab and a bottom border. Page events from pageListener
 * update currentPosition, the indicator geometry (indicatorOffset, indicatorWidth) and the scroll
 * position through scrollToTab. onDraw then paints from those fields. Tab clicks go to an
 * OnTabClickListener if one is set, otherwise they switch the pager. The selected position
 * survives recreation through TabsSaveState.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sina.weibocamera.R;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Used only by the default tab click path; when it is null, clicking a tab does nothing unless
     * an OnTabClickListener is set.
     */
    private ViewPager pager;
    /**
     * Receives every page event after this strip has finished its own handling.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabClickListener onTabClickListener;

    private int tabCount;

    /**
     * Index of the selected page. onLayout and the idle scroll state snap the indicator back to
     * this tab.
     */
    private int currentPosition;
    /**
     * Left x of the indicator in tabContainer coordinates, interpolated while the page scrolls.
     */
    private float indicatorOffset;
    /**
     * Width of the indicator. It is updated only when a following tab exists, so for the last tab
     * it keeps its previous width.
     */
    private int indicatorWidth;

    private LinearLayout tabContainer;

    private int tabLayoutResId;
    /**
     * When true, tabs share the width equally through layout weight; otherwise each tab takes its
     * own content width.
     */
    private boolean expandTabs = true;
    private LinearLayout.LayoutParams tabLayoutParams;

    private Paint selectedUnderlinePaint;
    private Paint dividerPaint;
    private Paint bottomBorderPaint;
    private float dividerHeight;
    private float bottomBorderHeight;
    private float underlineHeight;
    /**
     * Fraction of indicatorWidth that the drawn line covers, centred on the tab; the default is 1.
     */
    private float indicatorRatio;
    private float underlineBottomPadding;

    private int tabPaddingStart;

    private int dividerPadding;

    private float tabTextSize;
    private ColorStateList selectedTextColor;
    private ColorStateList tabTextColor;
    private float selectedTextSize;

    private int tabTextPadding;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Keeps the indicator in step with the pager and forwards each event to pageChangeListener.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the strip snaps to the tab of the selected page with no
            // offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(currentPosition, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // At zero pixels the pager rests exactly on a page; that case is left to the idle snap
            // above.
            if (positionOffsetPixels != 0) {
                scrollToTab(position, positionOffset);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the selection state changes here; the indicator keeps following onPageScrolled.
            currentPosition = position;
            updateTabSelection();

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    };

    /**
     * Treats each tab's view id as its index, so tabs must be given ids equal to their position.
     */
    private OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (onTabClickListener != null) {
                // A set OnTabClickListener replaces the default behaviour, and the pager is not
                // moved.
                onTabClickListener.onTabClick(v.getId(), v);
            } else {
                if (pager != null) {
                    pager.setCurrentItem(v.getId());
                }
            }
        }
    };

    /**
     * Marks only the child at currentPosition as selected, so selector-based tab styles can react,
     * then asks for a redraw.
     */
    private void updateTabSelection() {
        for (int i = 0; i < tabCount; i++) {
            tabContainer.getChildAt(i).setSelected(i == currentPosition);
        }
        this.postInvalidate();
    }

    /**
     * Interpolates the indicator between tabPosition and the next tab by positionOffset, then
     * scrolls to keep the indicator centred. Example: a tab at left 200 with width 100, a next tab
     * of width 140 and offset 0.5 give indicatorWidth (int)(100 + 40*0.5 + 0.5) = 120 and
     * indicatorOffset 100*0.5 + 200 = 250. newScrollX is then 250 + 60 = 310, and a 400-wide strip
     * scrolls to 310 - 200 = 110.
     */
    private void scrollToTab(int tabPosition, float positionOffset) {
        View tabView = tabContainer.getChildAt(tabPosition);

        // A position with no child, such as before tabs exist, leaves every field unchanged.
        if (tabView != null) {
            int nextTabWidth = 0;
            int newTabWidth = tabView.getWidth();
            if (tabPosition < tabCount - 1) {
                nextTabWidth = tabContainer.getChildAt(tabPosition + 1).getWidth();
                indicatorWidth = (int) (newTabWidth + (nextTabWidth - newTabWidth) * positionOffset + 0.5f);
            }

            // The offset moves by the current tab's width only, which matches the next tab's left
            // edge when offset reaches 1.
            indicatorOffset = newTabWidth * positionOffset + tabContainer.getChildAt(tabPosition).getLeft();

            int newScrollX = (int) (indicatorOffset + indicatorWidth / 2);
            int width = getWidth();
            // While unscrolled, the strip stays put until the indicator centre passes mid-width.
            // Once scrolled, it keeps re-centring, which lets it scroll back toward the start.
            if (newScrollX > width / 2 || this.computeHorizontalScrollOffset() != 0) {
                scrollTo(newScrollX - width / 2, 0);
            }
            invalidate();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // The attributes are read by position within R.styleable.PagerSlidingTabStrip, so
        // reordering that array changes every meaning below.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        tabLayoutResId = array.getResourceId(0, 0);
        expandTabs = array.getBoolean(16, true);
        int colorUnderline = array.getColor(9, 0x66000000);
        int colorDivider = array.getColor(7, 0x66000000);
        int colorIndicator = array.getColor(8, 0xFF6595F9);

        // Defaults are converted from dp or sp to pixels for the current display. A border height
        // of 0 means no bottom border is drawn unless the attribute sets one.
        float defaultBorderHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        float defaultDividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        float defaultUnderlineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        int defaultDividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        bottomBorderHeight = array.getDimension(6, defaultBorderHeight);
        dividerHeight = array.getDimension(2, defaultDividerHeight);
        underlineHeight = array.getDimension(3, defaultUnderlineHeight);
        indicatorRatio = array.getFloat(4, 1);
        underlineBottomPadding = array.getDimension(5, 0);
        dividerPadding = (int) array.getDimension(1, defaultDividerPadding);
        tabPaddingStart = (int) array.getDimension(12, 0);
        tabTextSize = array.getDimension(11, defaultTextSize);
        // No default is passed here, so these text colours are null when the attribute is absent.
        tabTextColor = array.getColorStateList(10);
        selectedTextSize = array.getDimension(14, defaultTextSize);
        selectedTextColor = array.getColorStateList(13);
        tabTextPadding = (int) array.getDimension(15, 0);

        array.recycle();

        // Fill viewport stretches tabContainer to at least the strip's width, which the weighted
        // layout needs to spread tabs across the full width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this line the dividers, indicator and
        // border would never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabContainer = new LinearLayout(getContext());
        tabContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setGravity(Gravity.CENTER_VERTICAL);
        // tabContainer is the scroll view's single child, and every tab lookup uses its child
        // indices.
        addView(tabContainer, 0);

        if (expandTabs) {
            // Zero width with weight 1 splits the container width equally among the tabs.
            tabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        } else {
            tabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }

        selectedUnderlinePaint = new Paint();
        selectedUnderlinePaint.setAntiAlias(true);
        selectedUnderlinePaint.setStyle(Style.FILL);
        selectedUnderlinePaint.setColor(colorIndicator);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Style.FILL);
        dividerPaint.setColor(colorDivider);

        bottomBorderPaint = new Paint();
        bottomBorderPaint.setAntiAlias(true);
        bottomBorderPaint.setStyle(Style.FILL);
        bottomBorderPaint.setColor(colorUnderline);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();
        final int width = getWidth();

        // draw divider
        if (dividerHeight > 0) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                View tabView = tabContainer.getChildAt(i);
                // Each divider is one pixel wide, just left of a tab, and vertically centred. With
                // height 48 and dividerHeight 20, heightOffset is 14 and the divider spans 14 to
                // 34.
                float heightOffset = (height - dividerHeight) / 2;
                canvas.drawRect(tabView.getLeft() - 1, heightOffset, tabView.getLeft(), height - heightOffset, dividerPaint);
            }
        }

        // draw indicator line
        if (underlineHeight > 0) {
            // The line is shortened to indicatorRatio of indicatorWidth and centred. With offset
            // 250, width 120 and ratio 0.5, it spans x 280 to 340 and sits underlineBottomPadding
            // above the bottom.
            canvas.drawRect(indicatorOffset + indicatorWidth * (1 - indicatorRatio) / 2, height - underlineHeight - underlineBottomPadding, indicatorOffset + indicatorWidth * (indicatorRatio + 1) / 2, height - underlineBottomPadding,
                    selectedUnderlinePaint);
        }

        // draw bottom border
        if (bottomBorderHeight > 0) {
            canvas.drawRect(0, height - bottomBorderHeight, width, height, bottomBorderPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tab widths are only known after layout, so the indicator is placed here again for
        // currentPosition.
        scrollToTab(currentPosition, 0);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be a TabsSaveState, as produced by onSaveInstanceState, or this cast
        // throws. Only the position and scroll are restored; updateTabSelection is not called.
        TabsSaveState savedState = (TabsSaveState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.savedPosition;
        scrollToTab(currentPosition, 0);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        TabsSaveState savedState = new TabsSaveState(superState);
        savedState.savedPosition = currentPosition;
        return savedState;
    }

    /**
     * Carries currentPosition through the view's saved state alongside the superclass state.
     */
    static class TabsSaveState extends BaseSavedState {

        private int savedPosition;

        /**
         * Reads the superclass state first, then the int, matching the write order in
         * writeToParcel.
         */
        public TabsSaveState(Parcel parcel) {
            super(parcel);
            this.savedPosition = parcel.readInt();
        }

        public TabsSaveState(Parcelable superState) {
            super(superState);
        }

        @Override
        public int describeContents() {
            return super.describeContents();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            // This must stay after the super write, because the parcel constructor reads in the
            // same order.
            parcel.writeInt(this.savedPosition);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<TabsSaveState> CREATOR = new Parcelable.Creator<TabsSaveState>() {

            @Override
            public TabsSaveState createFromParcel(Parcel source) {
                return new TabsSaveState(source);
            }

            @Override
            public TabsSaveState[] newArray(int size) {
                return new TabsSaveState[size];
            }

        };
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Once set, this listener takes over tab clicks and the pager is no longer switched
     * automatically.
     */
    public void setTabOnClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    public interface OnTabClickListener {
        /**
         * tabIndex is the clicked tab's view id, which the default click path also treats as the
         * page index.
         */
        void onTabClick(int tabIndex, View tab);
    }

}
