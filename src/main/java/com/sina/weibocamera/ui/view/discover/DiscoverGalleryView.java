/*
 * Shows interest categories as a horizontal carousel in which each page holds the category name
 * and a grid of up to four thumbnails taken from its feeds. bindSection copies the categories into
 * InterestAdapter. The adapter's huge count and modulo indexing let the pager wrap around, and
 * bindSection jumps to a middle position so swiping works in both directions. dispatchTouchEvent
 * watches every gesture without consuming it: a gesture that barely moves counts as a tap, and its
 * starting x picks the previous, current or next category, which InterestAdapter.onClick then
 * opens. Page changes and taps record statistics events.
 */
package com.sina.weibocamera.ui.view.discover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.StatisticsController;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.model.json.JsonStatus;
import com.sina.weibocamera.model.json.discover.JsonDiscoverCategoriesObject;
import com.sina.weibocamera.model.json.discover.JsonDiscoverInterestSection;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.ui.activity.discover.HotDiscoverActivity;
import com.sina.weibocamera.utils.ActivityPageId;
import com.sina.weibocamera.utils.DensityUtil;
import com.sina.weibocamera.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverGalleryView extends LinearLayout {
    private final static String TAG = DiscoverGalleryView.class.getSimpleName();

    /**
     * Uses the same placeholder drawable for loading, empty URL and failure, and caches in memory
     * and on disk. Exact scaling and RGB_565 keep decoded bitmaps at two bytes per pixel.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().
            showImageOnLoading(R.drawable.discover_topic_defaultpic)
            .showImageForEmptyUri(R.drawable.discover_topic_defaultpic)
            .showImageOnFail(R.drawable.discover_topic_defaultpic)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Replaced wholesale by bindSection and passed unchanged to HotDiscoverActivity on a tap.
     */
    private List<JsonDiscoverCategoriesObject> categories = new ArrayList<>();

    WrapContentHeightViewPager viewPager;
    private InterestAdapter interestAdapter;
    private PicAdapter picAdapter;
    Context context;
    /**
     * Raw pager index of the last selected page; it must be reduced modulo the category count
     * before it can index the data.
     */
    int currentPosition = 0;

    private int screenWidth;
    private int pagerWidth;
    private int picSize;
    //手指移动过程中的最大偏移量
    private float maxTouchOffset;

    private int scrollDirection = 0;//0不滚动，-1向前,1向后

    public DiscoverGalleryView(Context context) {
        super(context);

        this.context = context;
        screenWidth = (int) DensityUtil.screenWidth;
        // The pager is narrower than the screen so that neighbouring pages show at the sides.
        // Example at 1080 px wide, with 10 dp = 30 px: (1080 - 60) / 1.8 = 566 px for the pager,
        // then (566 - 60 - 12) / 2 = 247 px per picture, two per row with a 4 dp gap.
        pagerWidth = (int) ((screenWidth - 2 * DensityUtil.dp2px(10)) / 1.8f);
        picSize = (int) ((pagerWidth - 2 * DensityUtil.dp2px(10) - DensityUtil.dp2px(4)) / 2.0f);

        initView();
    }

    /**
     * 发送点击统计
     *
     * @param cat_name
     */
    private void trackCategoryClick(String cat_name) {
        // Sends the tapped category's name as cat_name together with the current page's id.
        Map<String, String> params = new HashMap<>();
        params.put("cat_name", cat_name);
        StatisticsController.recordEventWithParams(ActivityPageId.getPageId(context), "1448", params);
    }

    /**
     * Returns a new square picSize ImageView, center-cropped, which Universal Image Loader fills
     * asynchronously using displayOptions. It takes AbsListView params because it sits in a
     * GridView.
     */
    public View createPicView(String picUrl, final String tId, final List<JsonFeed> feeds, int index) {
        ImageView picImage = new ImageView(getContext());
        ImageLoader.getInstance().displayImage(picUrl, picImage, displayOptions);

        picImage.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
        picImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return picImage;
    }

    /**
     * 初始化视图
     */
    public void initView() {
        // Inflates the layout into this view, so its views become children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.discover_insterest_gallery, this);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        // Without clipping, the pager's adjacent pages can draw outside its narrower bounds, so
        // the edges of the neighbours stay visible.
        setClipChildren(false);
        viewPager = (WrapContentHeightViewPager) findViewById(R.id.insterest_pager);
        LayoutParams viewPagerParams = (LayoutParams)viewPager.getLayoutParams();
        // The pager width is fixed to pagerWidth, with a 10 dp gap between pages.
        viewPagerParams.width = pagerWidth;
        viewPager.setLayoutParams(viewPagerParams);
        viewPager.setPageMargin((int) DensityUtil.dp2px(10));
        interestAdapter = new InterestAdapter();
        viewPager.setAdapter(interestAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selection records a statistics event and stores the raw index that taps
                // later use.
                StatisticsController.recordEvent(ActivityPageId.getPageId(context), "1447");
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setOnTouchListener(new GalleryTouchListener(this));


    }

    /**
     * Needs at least one category, since every adapter lookup takes the position modulo the
     * category count.
     */
    public void bindSection(JsonDiscoverInterestSection section) {
        categories = section.getCategories();
        interestAdapter.setData(categories);
        interestAdapter.notifyDataSetChanged();
        // An offscreen limit equal to the category count keeps that many pages alive on each side
        // of the current one.
        viewPager.setOffscreenPageLimit(categories.size());
        // Starts far from 0 so the user can also swipe backwards; with 4 categories this is 200,
        // and 200 % 4 = 0 shows the first category.
        viewPager.setCurrentItem(categories.size() * 50);
        currentPosition = categories.size() * 50;

    }


    /**
     * Builds pages from mData, the copy made in setData, and position % mData.size() maps any raw
     * index back to a category.
     */
    public class InterestAdapter extends PagerAdapter {
        private List<JsonDiscoverCategoriesObject> mData = new ArrayList<>();

        @Override
        public int getCount() {
            // 模拟无限循环的关键代码部分
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates a new view; no view is reused.
            View resultView = android.view.View.inflate(context, R.layout.discover_gallery_item, null);
            TextView sectionNameText = (TextView) resultView.findViewById(R.id.section_name);
            GridView picContainerGrid = (GridView) resultView.findViewById(R.id.pic_container);
            sectionNameText.setText(mData.get(position % mData.size()).getSectionName());
            ViewGroup.LayoutParams layoutParams = picContainerGrid.getLayoutParams();

            // The grid is the pager width less 10 dp on each side, and tall enough for two rows
            // plus the 4 dp gap; with the numbers above, that is 506 by 506 px.
            layoutParams.width = pagerWidth - 2 * (int)DensityUtil.dp2px(10);
            layoutParams.height = 2 * picSize + (int)DensityUtil.dp2px(4);
            picContainerGrid.setLayoutParams(layoutParams);
            List<String> pics = new ArrayList<>();
            List<JsonFeed> feeds = mData.get(position % mData.size()).getPicList();
            if (feeds != null && feeds.size() > 0) {
                // At most the first four feeds are checked. Each one with a status and a non-empty
                // picture list adds its first picture's getBmiddle_pic URL, so the grid can show
                // fewer than four pictures.
                int feedSize = Math.min(feeds.size(), 4);
                for (int i = 0; i < feedSize; i++) {
                    JsonStatus status = feeds.get(i).getStatus();
                    if (status != null && status.getPic_list() != null && status.getPic_list().size() > 0) {
                        List<JsonPic> list = new ArrayList<JsonPic>(status.getPic_list());
                        pics.add(list.get(0).getBmiddle_pic());
                    }
                }
            }

            // This field holds only the adapter of the most recently built page.
            picAdapter = new PicAdapter(mData.get(position % mData.size()).gettId(), feeds);
            picAdapter.setPicUrls(pics);
            picContainerGrid.setAdapter(picAdapter);
            container.addView(resultView);
            return resultView;
        }

        @Override
        public int getItemPosition(Object object) {
            // 模拟无限循环的关键代码部分2，明确指出更新所有，通知adapter在下一次viewPager滑动时有条目改变，要重新实例化对象
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Takes the raw index, which a side tap shifts by one. After the modulo, it records the
         * tap and opens HotDiscoverActivity for that category's tId with the full category list.
         */
        public void onClick(int position) {
            trackCategoryClick(mData.get(position % mData.size()).getSectionName());
            //触发跳转到对应页面
            HotDiscoverActivity.show((Activity) context,
                    mData.get(position % mData.size()).gettId(), categories);
        }

        /**
         * Copies the list, so later changes to the caller's list do not reach the pager until
         * setData runs again.
         */
        public void setData(List<JsonDiscoverCategoriesObject> data) {
            mData.clear();
            mData.addAll(data);
        }
    }

    /**
     * Backs one page's picture grid; a new instance is made for each page built.
     */
    public class PicAdapter extends BaseAdapter {
        String topicId = "1";
        List<String> picUrls = new ArrayList<>();
        List<JsonFeed> feeds = new ArrayList<>();

        /**
         * Copies the page's feeds; a null list leaves them empty.
         */
        public PicAdapter(String topicId, List<JsonFeed> tempfeeds) {
            this.topicId = topicId;
            if (feeds != null && feeds.size() > 0) {
                feeds.clear();
            }
            if (tempfeeds != null) {
                feeds.addAll(tempfeeds);
            }
        }

        /**
         * Replaces the current URLs with the contents of the given list.
         */
        public void setPicUrls(List<String> urls) {
            if (picUrls != null && picUrls.size() > 0) {
                picUrls.clear();
            }
            if (picUrls != null) {
                picUrls.addAll(urls);
            }
        }

        @Override
        public int getCount() {
            return picUrls != null ? picUrls.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return picUrls != null && picUrls.size() > 0 ? picUrls.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return picUrls == null ? 0 : position;
        }

        /**
         * Builds a new picture view on each call without reusing convertView, for positions that
         * have a URL.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= 0 && position <= picUrls.size()) {
                if (getCount() > 0) {
                    convertView = createPicView(picUrls.get(position), topicId, feeds, position);
                }
            } else {
                convertView = null;
            }
            return convertView;
        }
    }

    private float downX;
    private float upX;

    /**
     * Every event is passed on to super afterwards, so watching it here does not stop the pager
     * from swiping.
     */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        switch (ev.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                maxTouchOffset = 0;
                LogUtil.debug(TAG, "down->x" + downX);
                // Tap zones with the example widths: x up to 0.4 × 566 + 30 ≈ 256 px opens the
                // previous category, x from 1080 - 256 ≈ 824 px opens the next one, and anything
                // in between opens the current one.
                if(downX >= 0 && downX <= pagerWidth * 0.4 + DensityUtil.dp2px(10)){
                    scrollDirection = -1;
                }else if(downX >= screenWidth - pagerWidth * 0.4 - DensityUtil.dp2px(10)){
                    scrollDirection = 1;
                }else {
                    scrollDirection = 0;
                }
                break;
            case android.view.MotionEvent.ACTION_MOVE:
                // Only the largest horizontal distance from the down point counts, so a finger
                // that moves away and comes back is still a drag.
                if (Math.abs(ev.getX() - downX) > maxTouchOffset) {
                    maxTouchOffset = Math.abs(ev.getX() - downX);
                }
                break;
            case android.view.MotionEvent.ACTION_UP:
                upX = ev.getX();
                LogUtil.debug(TAG, "up:offset->" + Math.abs(upX - downX));
                LogUtil.debug(TAG, "up:offsetPosition->" + scrollDirection);
                LogUtil.debug(TAG, "up:last->" + currentPosition + "---" + maxTouchOffset);
                // Under 32 dp of movement (96 px at 3x density) the gesture is a tap, and it opens
                // the category at currentPosition plus the zone's direction.
                if (maxTouchOffset < DensityUtil.dp2px(32)) {
                    interestAdapter.onClick(currentPosition + scrollDirection);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
