/*
 * Hosts a two-page pager of topic and user search lists, with a tab strip and a search bar that
 * opens SearchActivity in the matching mode. The tab view and the pager drive each other: a tab
 * choice moves the pager, and a page change updates the tab, the search hint and
 * mSelectedPosition, which the search-bar click reads to pick TOPIC or USER. The starting page
 * comes from a serialized SearchMode read from saved state or from the launching intent. A tag
 * chosen in SearchActivity comes back through onActivityResult and is passed on as this activity's
 * own result.
 */
package com.sina.weibocamera.ui.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.ui.activity.BaseFragmentActivity;
import com.sina.weibocamera.ui.view.AbstractTabView;
import com.sina.weibocamera.ui.view.TitleTabView;

/**
 * to collect the result of the searching for selecting the topic to tag
 */
public class AtTopicSearchActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AbstractTabView.OnTabSelectedListener {

    /**
     * Request code for the SearchActivity launch; onActivityResult acts only on results that carry
     * it.
     */
    public static final int REQUEST_TAG_CODE = 2;

    @BindView(R.id.tab_left_cancle_text)
    ImageView mCancelText;

    @BindView(R.id.tabview)
    TitleTabView mTabView;

    @BindView(R.id.search_text_hint)
    TextView mSearchTextHint;

    @BindView(R.id.list_view_search_bar)
    LinearLayout mSearchBar;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    private PagerAdapter mAdapter;

    /**
     * Search mode read from the bundle key keyutils_cmd; it is null when the key is absent, and
     * then the pager stays on its first page.
     */
    private SearchActivity.SearchMode mCmd;

    /**
     * Index of the page last reported by onPageSelected; it starts at 0, the topic page.
     */
    private int mSelectedPosition;

    public void onActionBarLeftButtonClick(View leftButton) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TAG_CODE:
                // Only a successful result with data is forwarded; a cancel or missing data leaves
                // this activity open on its current page.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The three tag extras are copied into a new intent, so the caller gets
                        // only TAGNAME, TAGTYPE and TAGID, each null if SearchActivity did not set
                        // it.
                        Intent result = new Intent();
                        result.putExtra("TAGNAME", data.getStringExtra("TAGNAME"));
                        result.putExtra("TAGTYPE", data.getStringExtra("TAGTYPE"));
                        result.putExtra("TAGID", data.getStringExtra("TAGID"));
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_left_cancle_text:
                finish();
                break;

            case R.id.list_view_search_bar:
                Intent intent = new Intent(this, SearchActivity.class);
                // Page 0 searches topics and page 1 searches users; for any other index no mode
                // extra is added.
                if (mSelectedPosition == 0) {
                    intent.putExtra("keyutils_cmd", SearchActivity.SearchMode.TOPIC);
                }
                if (mSelectedPosition == 1) {
                    intent.putExtra("keyutils_cmd", SearchActivity.SearchMode.USER);
                }


                startActivityForResult(intent, REQUEST_TAG_CODE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tag_layout);
        // Views must be bound before the listener and adapter setup below uses them.
        ButterKnife.bind(this);

        // Saved state takes priority over the intent's extras.
        if (savedInstanceState != null) {
            onParsingBundle(savedInstanceState);
        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                onParsingBundle(getIntent().getExtras());
            }
        }

        mTabView.setOnTabSelectedListener(this);
        mViewPager.addOnPageChangeListener(this);

        mAdapter = new PagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);

        mSearchBar.setOnClickListener(this);
        mCancelText.setOnClickListener(this);
        
        // The mode must be parsed before this point; TOPIC opens page 0 and USER opens page 1,
        // which match PagerAdapter's TYPE_TOPIC and TYPE_USER.
        if(mCmd!=null){
            switch (mCmd){
                case TOPIC:
                    mViewPager.setCurrentItem(0);
                    break;
                case USER:
                    mViewPager.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only mCmd is refreshed here; the pager position is set from mCmd only in onCreate.
        onParsingBundle(intent.getExtras());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        mTabView.setCurrentTab(position);
        mSelectedPosition = position;
        // The hint follows the page, so the search bar names the kind of search it will start.
        if(position == 0){
            mSearchTextHint.setHint(getResources().getText(R.string.value_input_topic_search));
        } else if(position == 1){
            mSearchTextHint.setHint(getResources().getText(R.string.value_input_people_search));
        }

    }

    protected void onParsingBundle(Bundle savedInstanceState) {
        mCmd = (SearchActivity.SearchMode) savedInstanceState.getSerializable("keyutils_cmd");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putSerializable("keyutils_cmd", mCmd);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("keyutils_cmd", mCmd);
    }

    @Override
    public void onTabSelected(View view, int index) {
        // Only indexes below the adapter's count of 2 move the pager; any other tab index is
        // ignored.
        if (index < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(index);
        }
    }

    static class PagerAdapter extends FragmentPagerAdapter {

        static final int TYPE_TOPIC = 0x0;
        static final int TYPE_USER = 0x1;
        static final int TOTAL_COUNT = 2;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TOTAL_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits the pager to positions 0 and 1, so null is returned only for indexes
            // outside that range.
            BaseFragment fragment = null;
            switch (position) {

                case TYPE_TOPIC:
                    fragment = new SearchTopicFragment();
                    break;
                case TYPE_USER:
                    fragment = new SearchUserFragment();
                    break;
                default:
                    break;
            }

            return fragment;
        }
    }

}
