/*
 * Emoji keyboard: default emotions are split into pages of 20, and each page is a 21-cell grid
 * whose last cell deletes. The pages sit in a ViewPager with a row of indicator dots. init sizes
 * the pager from XML attributes, or from the screen width and 150dp, and derives grid spacing from
 * that size. initPages then builds every page up front and keeps the indicator in step with the
 * selected page. Grid taps go to OnEmotionClickListener as either a chosen emotion or a delete.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.utils.span.Emotion;
import com.sina.weibocamera.utils.span.LocalEmotionRepo;

import java.util.ArrayList;
import java.util.List;

public class EmotionView extends LinearLayout {

    @BindView(R.id.indicator)
    LinearLayout mIndicatorLayout;
    @BindView(R.id.emotion_viewpager)
    ViewPager mEmotionViewpager;

    private int emotionSize;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int pageCount;
    private OnEmotionClickListener listener;

    public EmotionView(Context context) {
        super(context);
        init(context, null);
    }

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        this.setOrientation(VERTICAL);
        View converView = LayoutInflater.from(context).inflate(R.layout.vw_emotion, this);
        // inflate with this as root returns this view, so binding it fills the two fields above;
        // this has to happen before the pager's layout params are set below.
        ButterKnife.bind(converView);

        Resources resource = context.getResources();
        DisplayMetrics displayMetrics = resource.getDisplayMetrics();
        int defaultWidth = displayMetrics.widthPixels;
        int defaultHeight = DensityUtil.dpToPx(context, 150f);

        int width = 0;
        int height = 0;
        // Used when no attributes are given; the attribute branch below can override it.
        emotionSize = DensityUtil.dpToPx(32f);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmotionView);
            // Indices follow the order in R.styleable.EmotionView. Size defaults to
            // 32dp, width to the screen width, height to 150dp.
            emotionSize = typedArray.getDimensionPixelSize(2, DensityUtil.dpToPx(32f));
            width = typedArray.getDimensionPixelSize(1, defaultWidth);
            height = typedArray.getDimensionPixelSize(0, defaultHeight);
            typedArray.recycle();
        }


        // Falls back when attrs is null, which leaves both values at 0, or when an attribute
        // resolves to zero or below.
        width = width > 0 ? width : defaultWidth;
        height = height > 0 ? height : defaultHeight;

        LayoutParams layoutParams = new LayoutParams(width, height);
        mEmotionViewpager.setLayoutParams(layoutParams);
        // The width is split into 7 emotion widths and 8 equal gaps, and the height into 3 heights
        // and 4 gaps. For example, width 1080 and size 96 give (1080-672)/8 = 51; height 450 gives
        // (450-288)/4 = 40.
        horizontalSpacing = (width - 7 * emotionSize) / 8;
        verticalSpacing = (height - 3 * emotionSize) / 4;

        initPages();
    }

    private void initPages() {

        List<Emotion> emotions = LocalEmotionRepo.getDefaultEmotions();
        // Ceiling division: 45 emotions give 45/20 + 1 = 3 pages, 40 give exactly 2, and an empty
        // list gives 0 pages and no dots.
        pageCount = emotions.size() % 20 == 0 ? emotions.size() / 20 : emotions.size() / 20 + 1;
        List<View> pages = new ArrayList<View>();
        pages.addAll(createPages(emotions, pageCount));
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(pages);
        mEmotionViewpager.setAdapter(pagerAdapter);

        mEmotionViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Builds the dots with the first one highlighted, matching the pager's starting page.
        updateIndicator(0);
    }

    /**
     * Click handlers read this field at tap time, so it can be set after construction; while it is
     * null, taps are ignored.
     */
    public void setListener(OnEmotionClickListener listener) {
        this.listener = listener;
    }

    private List<View> createPages(List<Emotion> emotions, int pages) {
        List<View> viewPages = new ArrayList<>();
        // 创建View集合
        for (int i = 0; i < pages; i++) {
            final GridView gridView = (GridView) LayoutUtils.inflate(getContext(), R.layout.vw_emotion_page);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setHorizontalSpacing(horizontalSpacing);
            gridView.setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
            // Page i covers emotions from i*20 up to i*20+20; the last page instead ends at the
            // list size. With 45 emotions, page 2 holds indices 40 to 44.
            int start = i * 20;
            int end = start + 20;
            if (emotions.size() > 0) {
                end = (i == pages - 1) ? emotions.size() : end;
            } else {
                end = 0;
            }
            final List<Emotion> pageEmotions = emotions.subList(start, end);
            gridView.setAdapter(new EmotionGridAdapter(getContext(), pageEmotions));
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                if (listener == null) {
                    return;
                }
                // Cells past the page's emotions but below 20 are blank and do nothing. Position
                // 20 is always delete, even on a short last page.
                if (position < pageEmotions.size()) {
                    Emotion emotion = pageEmotions.get(position);
                    listener.onEmotionSelected(emotion);
                } else if (position == 20) {
                    listener.onDeleteClick();
                }
            });
            viewPages.add(gridView);
        }
        return viewPages;
    }

    /**
     * Rebuilds every dot on each call: 5dp by 2dp with a 5dp left margin, the first in the
     * highlight color and the rest in the other color.
     */
    private void updateIndicator(int pageIndex) {
        mIndicatorLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            View point = new View(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.width = DensityUtil.dpToPx(5f);
            params.height = DensityUtil.dpToPx(2f);
            params.leftMargin = DensityUtil.dpToPx(5f);
            point.setLayoutParams(params);
            if (i == 0) {
                point.setBackgroundColor(Color.parseColor("#f13d2f"));
            } else {
                point.setBackgroundColor(Color.parseColor("#cccccc"));
            }
            mIndicatorLayout.addView(point);
            mIndicatorLayout.setVisibility(VISIBLE);
        }
    }

    private void selectPage(int index) {
        // Resets to the default dots first, then recolors so that only the dot at index is
        // highlighted.
        updateIndicator(0);
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            if (i == index) {
                mIndicatorLayout.getChildAt(i).setBackgroundColor(Color.parseColor("#f13d2f"));
            } else {
                mIndicatorLayout.getChildAt(i).setBackgroundColor(Color.parseColor("#cccccc"));
            }
        }
    }

    /**
     * Holds every page view created in initPages; instantiateItem adds the existing view and
     * destroyItem removes it, so pages are reused rather than rebuilt.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private List<View> mViews;

        public MyPagerAdapter(List<View> views) {
            mViews = views;
        }

        public List<View> getViews() {
            return mViews;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }
    }

    /**
     * Fills a page's grid: getCount is always 21, the first emotions.size() cells show emotions,
     * cell 20 shows delete, and any others stay empty.
     */
    private class EmotionGridAdapter extends BaseAdapter {

        private Context context;
        private List<Emotion> emotions;
        private AbsListView.LayoutParams itemParams;

        public EmotionGridAdapter(Context context, List<Emotion> emotions) {
            this.context = context;
            this.emotions = emotions;
            itemParams = new AbsListView.LayoutParams(emotionSize, emotionSize);
        }

        @Override
        public int getCount() {
            return 21;
        }

        @Override
        public Object getItem(int position) {
            return emotions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView itemLayout;
            if (convertView == null) {
                itemLayout = new ImageView(context);
                itemLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
                itemLayout.setLayoutParams(itemParams);
                // The view is its own tag, so a recycled convertView is recovered as the same
                // ImageView.
                itemLayout.setTag(itemLayout);
                convertView = itemLayout;
            } else {
                itemLayout = (ImageView) convertView.getTag();
            }

            if (position < emotions.size()) {
                itemLayout.setImageResource(emotions.get(position).resId);
            } else if (position == 20) { // delete按钮
                itemLayout.setImageResource(R.drawable.selector_emotion_delete);
            } else {
                // Clears recycled cells so a short last page does not show images left over from
                // another page.
                itemLayout.setImageDrawable(null);
            }
            return convertView;
        }
    }

    public interface OnEmotionClickListener {

        void onEmotionSelected(Emotion emotion);

        void onDeleteClick();
    }
}
