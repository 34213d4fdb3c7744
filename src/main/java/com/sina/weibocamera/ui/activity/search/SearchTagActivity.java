/*
 * Shows a two-page pager, topic search first and people search second, under a tab bar and a
 * search bar. Tapping the search bar opens SearchActivity for a result, and the tag it returns is
 * passed on to this activity's caller. The tab bar and pager stay in step: picking a tab moves the
 * pager, and a page change updates the tab, the stored position and the hint text. onCreate reads
 * a serialized command from saved state or from the launch extras to choose the first page, and
 * state saving writes that command back.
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

public class SearchTagActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
    View.OnClickListener, AbstractTabView.OnBeforeTabSelectedListener {

    /**
     * Request code for the SearchActivity launch; onActivityResult reacts only to this code.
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
    /**
     * Index of the visible page, changed only in onPageSelected. It starts at 0, so a search begun
     * before any page change uses the TOPIC command.
     */
    private int mSelectedPosition;
    /**
     * Command read from a bundle; null when the bundle has no such key, and then the pager stays
     * on page 0.
     */
    private SearchActivity.SearchCommand mCmd;
    private PagerAdapter mAdapter;

    public void onActionBarLeftButtonClick(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TAG_CODE:
                // Only a successful result that carries data is passed on. The tag name, type and
                // id are copied into a new intent, so the caller gets exactly these three extras.
                // A cancelled search leaves this screen open.
                if (resultCode == RESULT_OK && data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("TAGNAME", data.getStringExtra("TAGNAME"));
                    intent.putExtra("TAGTYPE", data.getStringExtra("TAGTYPE"));
                    intent.putExtra("TAGID", data.getStringExtra("TAGID"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_view_search_bar:
                Intent intent = new Intent(this, SearchActivity.class);
                // Page 0 maps to TOPIC and page 1 to USER; any other position starts
                // SearchActivity with no command extra.
                if (mSelectedPosition == 0) {
                    intent.putExtra("keyutils_cmd", SearchActivity.SearchCommand.TOPIC);
                }
                if (mSelectedPosition == 1) {
                    intent.putExtra("keyutils_cmd", SearchActivity.SearchCommand.USER);
                }

                startActivityForResult(intent, REQUEST_TAG_CODE);
                break;
            case R.id.tab_left_cancle_text:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tag_layout);
        ButterKnife.bind(this);
        // Saved state wins over launch extras, so a recreated activity keeps the command it saved
        // rather than the one it was started with.
        if (savedInstanceState != null) {
            onParsingBundle(savedInstanceState);
        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                onParsingBundle(getIntent().getExtras());
            }
        }

        // Both listeners are registered before the setCurrentItem calls below, so a jump to
        // another page reaches onPageSelected and updates the tab and hint.
        mTabView.setOnTabSelectedListener(this);
        mViewPager.addOnPageChangeListener(this);

        mAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mSearchBar.setOnClickListener(this);
        mCancelText.setOnClickListener(this);
        // With no command the pager stays on its first page, topic search.
        if (mCmd != null) {
            switch (mCmd) {
                case TOPIC:
                    mViewPager.setCurrentItem(PagerAdapter.TYPE_TOPIC);
                    break;
                case USER:
                    mViewPager.setCurrentItem(PagerAdapter.TYPE_USER);
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only mCmd is refreshed here; the visible page does not change until the activity is
        // created again.
        onParsingBundle(intent.getExtras());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mTabView.setCurrentTab(position);
        mSelectedPosition = position;
        // The hint follows the page: 0 asks for a topic and 1 for a person.
        if (position == 0) {
            mSearchTextHint.setHint(getResources().getText(R.string.value_input_topic_search));

        } else if (position == 1) {
            mSearchTextHint.setHint(getResources().getText(R.string.value_input_people_search));

        }
    }

    /**
     * Reads the command under the same key that the save methods and the search-bar launch use.
     */
    protected void onParsingBundle(Bundle bundle) {
        mCmd = (SearchActivity.SearchCommand) bundle.getSerializable("keyutils_cmd");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the command lets onCreate reopen on the same first page after recreation.
        outState.putSerializable("keyutils_cmd", mCmd);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putSerializable("keyutils_cmd", mCmd);
    }

    @Override
    public void onTabSelected(View view, int index) {
        // A tab index at or past the adapter's count is ignored, so a tab with no matching page
        // cannot move the pager out of range.
        if (index < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Fixed two-page adapter; its TYPE constants are also the pager indexes onCreate passes to
     * setCurrentItem.
     */
    static class PagerAdapter extends FragmentPagerAdapter {

        static final int TOTAL_COUNT = 2;
        static final int TYPE_TOPIC = 0;
        static final int TYPE_USER = 1;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TOTAL_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount keeps positions at 0 and 1, the only two cases that build a fragment.
            BaseFragment baseFragment = null;
            switch (position) {
                case TYPE_TOPIC:
                    baseFragment = new SearchTopicFragment();
                    break;
                case TYPE_USER:
                    baseFragment = new SearchPeopleFragment();
                    break;
            }
            return baseFragment;
        }
    }
}
