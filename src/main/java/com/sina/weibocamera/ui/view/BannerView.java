/*
 * Shows a swipeable carousel of banners that also advances by itself. The inner adapter turns two
 * or more banners into an effectively endless pager by reporting Integer.MAX_VALUE pages and
 * mapping each page back to a data index through toRealPosition. A delayed handler message moves
 * the pager one page forward every 4 seconds and then reschedules itself. The page listener
 * updates the indicator images, stops the timer while the user drags and restarts it when the
 * pager goes idle. Tapping a banner logs statistics and opens its schema URI, so setFragment must
 * be called before any tap.
 */
package com.sina.weibocamera.ui.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.model.json.JsonBanner;
import com.sina.weibocamera.utils.DelayedHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BannerView extends RelativeLayout {

    private Context context;
    private Fragment fragment;
    private DecoratorViewPager pager;
    private LinearLayout bannerContainer;
    private BannerAdapter adapter;

    /**
     * Message 1 is the only auto-scroll tick: it moves the pager one page forward, logs event
     * "1078" with the mapped banner index and queues the next tick. The chain keeps running until
     * stopAutoScroll removes the pending message or a drag moves the pager out of the idle state.
     */
    @SuppressLint("HandlerLeak")
    private final DelayedHandler handler = new DelayedHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                int item = pager.getCurrentItem() + 1;
                pager.setCurrentItem(item);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Banner", toRealPosition(item, indicators.length) + "");
                StatisticsManager.onEvent(context, "1078", params);
                startAutoScroll();
                break;

            default:
                break;
            }
            return true;
        }
    });

    /**
     * Starts empty. updateIndicator does nothing while it is empty, and toRealPosition returns the
     * raw pager position for a length of 0 or 1, so the tick logs that raw position until
     * indicators are set.
     */
    private ImageView[] indicators = new ImageView[0];

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Maps a pager position to an index in 0..count-1, with pager position 50 standing for index
     * 0. Example with count 3: position 52 gives 2 % 3 = 2, and position 48 gives -2 % 3 = -2,
     * plus 3 = 1. A count of 0 or 1 returns the position unchanged.
     */
    private int toRealPosition(int position, int count) {
        if (count > 1) {
            position = (position - 50) % count;
            if (position < 0) {
                position += count;
            }
        }
        return position;
    }

    /**
     * Resets every indicator to the unselected drawable, then marks the one for the mapped
     * position, so exactly one is shown as selected.
     */
    private void updateIndicator(int position) {
        if (indicators.length > 0) {
            for (ImageView iv : indicators) {
                iv.setBackgroundResource(R.drawable.feed_banner_unselected);
            }
            int pos = toRealPosition(position, indicators.length);
            indicators[pos].setBackgroundResource(R.drawable.feed_banner_selected);
        }
    }

    private void initView() {
        // Inflating with attachToRoot true makes the layout's views children of this view, so
        // findViewById can find the pager and the container.
        LayoutInflater.from(context).inflate(R.layout.recommended_banner, this, true);
        pager = (DecoratorViewPager) findViewById(R.id.banner_pager);

        adapter = new BannerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                // reschedule auto scrolling
                startAutoScroll();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Dragging and settling both cancel the pending tick, so the pager never jumps while
            // the user is moving it. Only the idle state schedules a fresh 4-second delay.
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    startAutoScroll();
                    break;
                default:
                    stopAutoScroll();
                    break;
                }
            }
        });

        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Raises ViewPager's private touch slop to 150 pixels, so a finger must travel further
        // before the pager takes the drag. If the field lookup or write fails, the error is only
        // printed and the default slop stays.
        try {
            Field mTouchSlopField = ViewPager.class.getDeclaredField("mTouchSlop");
            mTouchSlopField.setAccessible(true);
            mTouchSlopField.setInt(pager, 150);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAutoScroll() {
        // Removing the message first keeps at most one tick queued. Repeated calls only restart
        // the 4000 ms delay and never stack extra advances.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 4000L);
    }

    public void stopAutoScroll() {
        handler.removeMessages(1);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it change what the
     * adapter shows.
     */
    public List<JsonBanner> getBannerData() {
        return adapter.mDataList;
    }

    public BannerAdapter getPagerAdapter() {
        return adapter;
    }

    /**
     * The click handler calls fragment.getActivity(), so this must be set before any banner can be
     * tapped.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public class BannerAdapter extends PagerAdapter {
        private View[] mViewList = new View[0];
        private List<JsonBanner> mDataList = new ArrayList<JsonBanner>();

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * With 0 or 1 banners the real count is used, so a single banner does not swipe. With two
         * or more, Integer.MAX_VALUE pages let the user swipe in either direction without reaching
         * an end.
         */
        @Override
        public int getCount() {
            int count = mDataList.size();
            return count > 1 ? Integer.MAX_VALUE : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are built once per cache slot and cached in mViewList, so every pager position
            // that maps to the same slot reuses one view.
            int slot = toRealPosition(position, mViewList.length);
            // For two banners the cache has 4 slots. Position 51 gives slot 1 and data 1, while
            // position 53 gives slot 3 and data 1, so the same banner gets two separate views.
            position = toRealPosition(position, mDataList.size());
            View v = mViewList[slot];
            if (v == null) {
                v = getView(mDataList.get(position), position);
                mViewList[slot] = v;
            }
            // A cached view may still be attached from another position. addView throws if the
            // child already has a parent, so it is detached first.
            ViewParent vp = v.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(v);
            }
            container.addView(v);
            return v;
        }

        /**
         * Treating every page as changed makes notifyDataSetChanged rebuild all pages, which picks
         * up the fresh cache that setData creates.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A cached view stays, as another position may show it now. A view of an older list
            // goes.
            if (!Arrays.asList(mViewList).contains(object)) {
                container.removeView((View) object);
            }
        }

        private View getView(final JsonBanner data, final int position) {
            View root = View.inflate(context, R.layout.recommended_banner_item_view, null);
            RoundedImageView img = (RoundedImageView) root.findViewById(R.id.banner_image);
            TextView infoV = (TextView) root.findViewById(R.id.topic_name);
            TextView userNumV = (TextView) root.findViewById(R.id.topic_size);
            com.garlavik.library.image.ImageLoader2.display(data.getPicUrl(), img, R.drawable.a_home_banner_img_defaul);
            userNumV.setText(data.getSubtitle());
            infoV.setText(data.getTitle());
            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsManager.onEvent(fragment.getActivity(), StatisticsManager.EVENT_ID_CLICK_AD);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Banner", position + "");
                    StatisticsManager.onEvent(context, "1079", params);
                    // The tap opens only a non-empty schema. When there is a title, it is stripped
                    // of '#' and spaces, URI-encoded and appended as "&title=". For example,
                    // "#Cats Dogs#" becomes "&title=CatsDogs". The data index logged with event
                    // "1079" is the one fixed when the view was built.
                    if (!TextUtils.isEmpty(data.getSchema())) {
                        Uri uri;
                        if (!TextUtils.isEmpty(data.getTitle())) {
                            String newTitle = data.getSchema() + "&title="
                                    + Uri.encode(data.getTitle().replaceAll("#", "").replaceAll(" ", ""));
                            uri = Uri.parse(newTitle);
                        } else {
                            uri = Uri.parse(data.getSchema());
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app can open this link; the tap is ignored.
                        }
                    }
                }
            });
            return root;
        }

        public void setData(List<JsonBanner> dataList) {
            // A null list leaves the current data and cached views unchanged. Otherwise the view
            // cache is replaced by an empty array sized to the new list, doubled for two banners
            // so that the shown page and both its neighbours get a view each.
            if (dataList != null) {
                // setData does not notify the pager. The caller has to call notifyDataSetChanged
                // for the new list to appear.
                mDataList.clear();
                mDataList.addAll(dataList);

                mViewList = new View[dataList.size() == 2 ? 4 : dataList.size()];
            }
        }

    }

}
