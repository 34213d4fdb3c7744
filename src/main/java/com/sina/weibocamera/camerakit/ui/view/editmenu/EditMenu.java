/*
 * Builds a paged edit toolbar from the EditMenuItem enum. initViews inflates the layout, sizes the
 * pager and indicator to one page per five items, and installs an adapter that builds one
 * MenuRowView per page on demand. Each row inflates one cell per slot and forwards taps on filled
 * cells to the listener held at the moment of the tap, so setOnItemClickListener can be called any
 * time after construction. Page changes move the indicator and send an analytics event whose
 * direction param is left for page 0 and right for every other page.
 */
package com.sina.weibocamera.camerakit.ui.view.editmenu;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.view.ViewPagerIndicator;

import java.util.HashMap;
import java.util.Map;

public class EditMenu extends LinearLayout {
    /**
     * Starts at 1 and is overwritten in initViews before the adapter reads it through getCount.
     */
    private int pageCount = 1;
    ViewPager pager;
    ViewPagerIndicator indicator;

    private OnItemClickListener itemClickListener;

    public EditMenu(Context context) {
        super(context);
        initViews();
    }

    public EditMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EditMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_menu, this, true);
        pager = (ViewPager) findViewById(R.id.edit_menu_pager);
        indicator = (ViewPagerIndicator) findViewById(R.id.edit_menu_indicator);

        // The first item is not shown in the menu; five items per page
        pageCount = (int) Math.ceil((EditMenuItem.values().length - 1) * 1.0 / 5);
        // For the page count above, 12 enum values leave 11 shown items, and ceil(11 / 5.0) gives
        // 3 pages. Multiplying by 1.0 keeps the division in floating point, so the ceiling is not
        // lost to integer truncation.
        indicator.setup(pageCount, true);
        pager.setAdapter(new MenuPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
                // Only page 0 counts as left. Every other page, even one reached by swiping back
                // from a later page, is reported as right.
                if (position == 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("direct", "left");
                    DataCollectionManager.onEventWithParams("30000184", "867", params);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("direct", "right");
                    DataCollectionManager.onEventWithParams("30000184", "867", params);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class MenuPagerAdapter extends PagerAdapter {

        /**
         * Caches each page's row by position, so a page the pager rebuilds reuses the same view.
         * Entries are never removed.
         */
        private SparseArray<View> mViews = new SparseArray<View>();

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            if (view == null) {
                EditMenuItem[] items = EditMenuItem.values();
                EditMenuItem[] rowItems = new EditMenuItem[5];
                // Skips index 0 and takes up to five enum values starting at position * 5 + 1. For
                // page 2 with 12 enum values, i starts at 11 and stops at the array end, so only
                // rowItems[0] is filled and slots 1 to 4 stay null.
                for (int i = position * 5 + 1, j = 0; i < items.length && j < 5; i++, j++) {
                    rowItems[j] = items[i];
                }
                view = new MenuRowView(getContext(), rowItems);
                mViews.append(position, view);
            }
            // destroyItem detaches the cached view, so it has no parent when it is added again
            // here.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the view up in the cache by position instead of using the passed object. The
            // two are the same view because instantiateItem returns the cached one.
            container.removeView(mViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public class MenuRowView extends LinearLayout {
        public MenuRowView(Context context, EditMenuItem[] items) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            for (final EditMenuItem item : items) {
                View groupView = LayoutInflater.from(getContext()).inflate(R.layout.item_edit_menu, this, false);
                // A null slot still gets an inflated cell, with no icon, text or click handler.
                // This keeps the short last page laid out like the full ones.
                if (item != null) {
                    ((ImageView) groupView.findViewById(R.id.item_edit_menu_icon)).setImageResource(item.iconRes);
                    ((TextView) groupView.findViewById(R.id.item_edit_menu_text)).setText(item.title);
                    groupView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener field is read when the click happens, not captured when
                            // the row is built.
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(item);
                            }
                        }
                    });
                }
                addView(groupView);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(EditMenuItem item);
    }
}
