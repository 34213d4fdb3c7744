/*
 * Shows the first-run guide as a swipeable pager of four full-screen images, with a page indicator
 * kept in step with the selected page. Each page view carries its position as a tag, and a tap on
 * the view for the last position opens the next screen through LeaderActivity. The Back key is
 * swallowed, so that tap is the only way forward shown here. The image array sets both the page
 * count and the indicator count.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.LeadIntroduceView;
import com.sina.weibocamera.common.view.ViewPagerIndicator;
import com.sina.weibocamera.utils.speeder.BActivity;
import com.sina.weibocamera.utils.speeder.BViewPagerAdapter;
import com.sina.weibocamera.utils.speeder.InjectView;
import com.sina.weibocamera.utils.speeder.JumpUtils;

/**
 * @Description 引导页
 */
public class LeadIntroduceActivity extends BActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    static final String TAG = LeadIntroduceActivity.class.getSimpleName();

    public static final int REQUEST_CODE = 964;

    @InjectView(R.id.viewpager)
    private ViewPager mViewPager;

    /**
     * viewpager indicator
     */
    @InjectView(R.id.viewpager_indicator)
    private ViewPagerIndicator mIndicator;

    /**
     * 引导图 Res
     */
    static final int[] YD_RES = {
            R.drawable.yd_01,
            R.drawable.yd_02,
            R.drawable.yd_03,
            R.drawable.yd_04
    };

    /**
     * adapter
     */
    private BViewPagerAdapter mAdapter;

    public static void jumpToThis(Activity context) {
        JumpUtils.jumpTo(context, null, LeadIntroduceActivity.class, null, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_introduce_activity);
        // Injection fills the @InjectView fields from the layout just set. Before it, mViewPager
        // and mIndicator are null, so it must come before the lines below.
        injectViews();
        mViewPager.setOnPageChangeListener(this);
        mAdapter = new BViewPagerAdapter(mViewPager, null, null, true, false) {
            @Override
            public int getCount() {
                return YD_RES.length;
            }

            @Override
            protected View getView(int position, View convertView) {

                LeadIntroduceView layout;
                // A recycled view is reused as is. The size and click listener are set only when a
                // page view is first made, because a reused view already has them.
                if (convertView instanceof LeadIntroduceView) {
                    layout = (LeadIntroduceView) convertView;
                } else {
                    layout = new LeadIntroduceView(LeadIntroduceActivity.this);
                    layout.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    layout.setOnClickListener(LeadIntroduceActivity.this);
                }

                // The tag is reset on every bind because a reused view may have held another page.
                // onClick reads this tag to tell which page was tapped.
                layout.setTag(position);

                ImageView imageview = layout.introImageView;
                imageview.setImageResource(YD_RES[position]);

                return layout;
            }
        };
        mIndicator.setup(YD_RES.length, true);
        mIndicator.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {

        // Checking the tag type and the view type keeps taps on other views from reaching the
        // launch. With four images, only a tap on position 3 goes on.
        if (v.getTag() instanceof Integer) {
            int position = (Integer) v.getTag();

            if (v instanceof LeadIntroduceView) {
                if (position == YD_RES.length - 1) {
                    LeaderActivity.launchWithoutDelay(this);
                }
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator dot on the page the pager has moved to. onCreate starts it at 0 to
        // match the first page.
        mIndicator.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Left empty so that Back cannot close the guide. The only exit is the tap on the last page.
     */
    @Override
    public void onBackPressed() {
        //不响应回退
    }
}
