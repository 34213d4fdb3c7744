/*
 * Hosts a two-page pager of AttentionFragment lists for one user, started through jumpToThis with
 * that user in the intent extras. onCreate reads the user into the static mUser before it builds
 * PagerAdapter, whose constructor builds both fragments from that field, so this order must be
 * kept. Swiping a page selects the matching tab, and tapping a tab moves the pager, which keeps
 * the two in step.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.ui.activity.BaseFragmentActivity;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.tab.AbstractTabView;
import com.sina.weibocamera.ui.view.tab.TitleTabView;

public class PersonalAttentionActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
        AbstractTabView.IOnTabSelectedListener {
    private static final String KEY_USER = "KEY_USER";
    /**
     * Being static, this outlives the activity and is shared by all instances. If an intent
     * carries no user, the fragments get the value left by an earlier instance, or null.
     */
    private static JsonUser mUser;
    
    @BindView(R.id.actionbar)
    ActionBar mActionbar;
    @BindView(R.id.tabview)
    TitleTabView mAttentionPagerTab;
    @BindView(R.id.attention_container)
    ViewPager mAttentionPager;
    private PagerAdapter mAdapter;

    public static void jumpToThis(Activity activity, JsonUser user, String userId) {
        Bundle bundle = new Bundle();
        // With no user object, a non-empty id is wrapped in a JsonUser that holds only that id.
        // With neither, nothing is started.
        if (user == null) {
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            user = new JsonUser();
            user.setId(userId);
        }
        bundle.putSerializable(KEY_USER, user);
        Intent intent = new Intent(activity, PersonalAttentionActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_attention);
        ButterKnife.bind(this);
    
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable(KEY_USER) != null) {
            mUser = (JsonUser) getIntent().getExtras().getSerializable(KEY_USER);
        }

        mAttentionPagerTab.setOnTabSelectedListener(this);
        mAttentionPager.addOnPageChangeListener(this);

        mAdapter = new PagerAdapter(getSupportFragmentManager());
        mAttentionPager.setAdapter(mAdapter);
    }

    public void onActionBarLeftButtonClick(View view) {
        finish();
    }
    
    static class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Page positions 0 and 1, which differ from AttentionFragment's type values: position 0
         * maps to TYPE_TOPIC (1) and position 1 to TYPE_USER (2).
         */
        static final int TOTAL_COUNT = 2;
        static final int TYPE_TOPIC = 0;
        static final int TYPE_USER = 1;
        private SparseArray<AttentionFragment> mArray;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            mArray = new SparseArray<>();
            mArray.clear();
            // Both fragments are built up front from mUser, and getItem hands back these same
            // instances. Any position other than 0 or 1 yields null from the array.
            mArray.put(TYPE_TOPIC, AttentionFragment.build(AttentionFragment.TYPE_TOPIC, mUser));
            mArray.put(TYPE_USER, AttentionFragment.build(AttentionFragment.TYPE_USER, mUser));
        }

        @Override
        public int getCount() {
            return TOTAL_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return mArray.get(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mAttentionPagerTab.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(View view, int index) {
        // Tab indexes beyond the adapter's two pages are ignored.
        if (index < mAttentionPager.getAdapter().getCount()) {
            mAttentionPager.setCurrentItem(index);
        }
    }
}
