/*
 * Shows a swipeable intro of the three drawables in YD_RES, one full-size page each, inside an
 * inflated layout that holds a ViewPager and a hidden indicator. The view listens to its own
 * pager, moves the indicator on selection and forwards every page event to one optional outside
 * listener. A right edge effect read out of the pager by reflection is used to detect a swipe past
 * the last page, which is reported through OnLastPageSwipeRightListener.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EdgeEffect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.LeadIntroduceViewPagerItem;
import com.sina.weibocamera.common.view.ViewPagerIndicator;
import com.sina.weibocamera.utils.speeder.ViewBinders;

import java.lang.reflect.Field;

public class LeadIntroduceView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The page count and the last index both come from this array: three entries give pages 0 to
     * 2.
     */
    static final int[] YD_RES = new int[]{R.drawable.yd_01, R.drawable.yd_02, R.drawable.yd_03};
    private MyPagerAdapter mAdapter;


    private OnLastPageSwipeRightListener mOnLastPageSwipeRightListener;

    /**
     * 边缘效果
     */
    private EdgeEffect mRightEdge;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.viewpager_indicator)
    ViewPagerIndicator mIndicator;

    /**
     * Only one outside listener is held, so setting another replaces the first.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public LeadIntroduceView(Context context) {
        super(context);
        init(context, null);
    }

    public LeadIntroduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LeadIntroduceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private int getYDLength() {
        return YD_RES.length;
    }


    /**
     * Inflation must come before binding so the ids can be found. The fields stay null until
     * binding, so every later step depends on this order.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.lead_introduce_viewpager_view, this);
        ViewBinders.bind(this);
        mIndicator.setVisibility(View.GONE);
        mViewPager.setOnPageChangeListener(this);
        try {
            // Reads the pager's private mRightEdge field. If the field is missing or unreadable,
            // the exception is printed, mRightEdge stays null and the last-page callback never
            // fires.
            Field field = mViewPager.getClass().getDeclaredField("mRightEdge");
            if (field != null) {
                field.setAccessible(true);
                mRightEdge = (EdgeEffect) field.get(mViewPager);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // ViewPager的适配器
        mAdapter = new MyPagerAdapter();

        // 设置适配器
        mViewPager.setAdapter(mAdapter);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator is kept on the selected page even though init hides it.
        mIndicator.setCurrentItem(position);
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }
    }

    /**
     * With three images this is true only when the current item is 2.
     */
    public boolean isLastPosition() {
        return mViewPager.getCurrentItem() == getYDLength() - 1;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The value passed on is the last page index of YD_RES, not the pager's current
        // item.
        if (mRightEdge != null && !mRightEdge.isFinished()) {
            int position = getYDLength() - 1;
            onLastPageSwipeRight(position);
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * 用户滑倒设定页面
     */
    protected void onLastPageSwipeRight(int position) {
        // Without a registered listener the event is dropped.
        if (mOnLastPageSwipeRightListener != null) {
            mOnLastPageSwipeRightListener.onLastPageSwipeRight2(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {

    }

    public void setOnLastPageSwipeRightListener(OnLastPageSwipeRightListener listener) {
        mOnLastPageSwipeRightListener = listener;
    }


    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mPageChangeListener = onPageChangeListener;
    }

    /**
     * 当滑到最后一页后还向右滑动时触发
     */
    public interface OnLastPageSwipeRightListener {
        void onLastPageSwipeRight2(int position);
    }

    /**
     * ViewPager 的适配器，每页显示一张引导图
     */
    private class MyPagerAdapter extends PagerAdapter {


        public MyPagerAdapter() {
            super();

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            // Matches the length of YD_RES, so instantiateItem is only asked for positions inside
            // the array.
            return getYDLength();
        }

        /**
         * 只是回调函数
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds a new page view; nothing is reused between positions.
            LeadIntroduceViewPagerItem imageView = new LeadIntroduceViewPagerItem(getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Page clicks are sent to the enclosing view's onClick.
            imageView.setOnClickListener(LeadIntroduceView.this);
            imageView.imageView.setImageResource(YD_RES[position]);
            // The page has to be added to the container here, since the pager only shows children
            // it holds.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // matches a view to its page.
            return (view == object);
        }

    }
}
