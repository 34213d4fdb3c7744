/*
 * Shows one user's profile: a header with avatar, name, gender, counts and introduction, above a
 * list of that user's pictures in one of two tab layouts. The user is identified from the launch
 * intent (extras or a URI uid), from saved state, or from a pending tab intent. onRefresh prepares
 * request parameters and doRefresh fetches the profile, then fills the header through
 * updateUserInfo and the adapter with the pictures. The header height follows the pull gesture and
 * is animated back to a resting height of MIN_HEIGHT, or MIN_HEIGHT plus TEXT_HEIGHT once the
 * introduction is expanded. onVisibleHeightChange swaps the action bar between transparent and
 * opaque button sets as the header scrolls away. EventBus events for publishing, deletion and
 * account changes trigger a refresh or close the screen. ButterKnife.bind must run before
 * initView, and onRefresh must create mGetUserInfoParam before load more or jumpToDetail use it.
 */
package com.sina.weibocamera.ui.activity.profile;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.network.NetworkUtils;
import com.garlavik.library.image.ImageLoader;
import com.sina.weibo.sdk.call.WeiboPageUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.EventController;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.controller.network.RequestBuilder;
import com.sina.weibocamera.controller.network.request.JsonRequest;
import com.sina.weibocamera.controller.network.response.ApiResponse;
import com.sina.weibocamera.model.event.AccountManagerEvent;
import com.sina.weibocamera.model.event.DeleteStatusEvent;
import com.sina.weibocamera.model.event.PublishStatusEvent;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.model.request.GetUserInfoParam;
import com.sina.weibocamera.model.request.PostUserBlockParams;
import com.sina.weibocamera.model.request.PostUserUnblockParams;
import com.sina.weibocamera.model.response.DProfile;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.MainTabActivity;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;
import com.sina.weibocamera.ui.activity.UserListActivity;
import com.sina.weibocamera.ui.activity.feed.FeedListActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsPrefs;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.view.AbstractTabView;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.CheckOverLengthTextView;
import com.sina.weibocamera.ui.view.EmptyListView;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.IconTabView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.PullDownSwipeRefreshLayout;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.list.FloatHeaderHelper;
import com.sina.weibocamera.ui.view.list.ListPositionManager;
import com.sina.weibocamera.ui.view.list.ProfileAdapter;
import com.sina.weibocamera.ui.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.ui.view.dialog.ConfirmDialog;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.NumberFormatUtils;
import com.sina.weibocamera.utils.DensityUtils;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsListView.OnScrollListener, EventController.UpdateListener, BaseLoadMoreAdapter.OnLoadMoreListener,
        AbstractTabView.BeforeTabSelectedListener,  AbstractTabView.OnTabSelectedListener, PullDownSwipeRefreshLayout.MoveDistanceListener, FloatHeaderHelper.VisibleHeightListener {
    /**
     * Resting header height in pixels, computed once at class load. Every height target below is
     * either this value or this value plus TEXT_HEIGHT.
     */
    private static final int MIN_HEIGHT = (int) DensityUtils.dp2px(265.5f);        //形变最小 210 + 55.5
    /**
     * Extra header height used in onRefresh when the refresh layout reports a negative completion
     * offset.
     */
    private static final int MIN_SPACING = (int) DensityUtils.dp2px(50);
    /**
     * Amount the header grows when the introduction text is expanded. It is also added to every
     * resting height after that.
     */
    private static final int TEXT_HEIGHT = (int) DensityUtils.dp2px(25);            //文字区域高度

    /**
     * In MODE_MAIN the right button opens settings and the back key sends the app to the
     * background. Any other mode shows a back button that finishes the activity.
     */
    public final static int MODE_MAIN = 1;
    final static int MODE_SECOND = 2;
    static final String KEY_USER_NAME = "user_name";
    static final String KEY_USER = "user";
    static final String KEY_MODE = "mode";
    /**
     * Tab positions compared with the tab views' current position. TAB_PIC_3_WALL maps to adapter
     * show type 0, and every other tab maps to show type 1.
     */
    static final int TAB_PIC_3_WALL = 0;
    static final int TAB_PIC_FEED = 1;
    /**
     * Key under which the picture count is put into MyHash for event logging.
     */
    static final String KEY_STATIC_PIC_NUM = "pic_num";
    @BindView(R.id.add_focus_layout)
    FocusButton mAddFocusBtn;
    @BindView(R.id.focus_shadow_bottom)
    ImageView mFocusBtnShadow;
    @BindView(R.id.listview)
    EmptyListView mListView;
    @BindView(R.id.refresh_layout)
    PullDownSwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.actionbar)
    ActionBar mActionBar;
    @BindView(R.id.tabview_float)
    IconTabView mTabViewFloat;
    @BindView(R.id.float_layout)
    RelativeLayout mFloatLayout;
    /**
     * Saves and restores the list scroll position per tab index, with the header and floating
     * views registered at index 0.
     */
    private ListPositionManager mListPositionManager;
    /**
     * Overwritten by readBundle. Bundle.getInt returns 0 when KEY_MODE is absent, and 0 matches
     * neither mode, so such a launch takes the non-main branch in initView and onKeyDown.
     */
    private int mMode = MODE_MAIN;
    private ProfileAdapter mProfileAdapter;
    private View mHeadView;
    private UserHeadRoundedImageView mUserHeadImageView;
    private TextView mUserNameView;
    private ImageView mUserGenderView;
    private View mPicLayout;
    private TextView mPicCountView;
    private View mFollowLayout;
    private TextView mFollowCountView;
    private View mFansLayout;
    private TextView mFansCountView;
    private CheckOverLengthTextView mIntroduceView;
    private IconTabView mTabView;
    /**
     * Set from the intent, saved state or a tab link, and replaced by the server user's id in
     * updateUserInfo.
     */
    private String mUserId;
    private String mUserNameString;
    private JsonUser mUser;
    /**
     * Created lazily on the first onRefresh and reused afterwards. It carries the since id and the
     * next-page flag that load more and jumpToDetail read.
     */
    private GetUserInfoParam mGetUserInfoParam;
    private DelayedHandler mHandler = new DelayedHandler();
    /**
     * Local profile copy: it holds the last user and accumulates the statuses. The delete event
     * edits its list, and jumpToDetail reads its next-page flag.
     */
    private DProfile mDProfile = new DProfile();
    /**
     * The HasBg resources are applied while the float layout is visible (opaque bar). The
     * Transparent ones are applied while the header is showing.
     */
    @DrawableRes
    private int mRightBtnResHasBg;
    @DrawableRes
    private int mRightBtnResTransparent;
    @DrawableRes
    private int mLeftBtnResHasBg;
    @DrawableRes
    private int mLeftBtnResTransparent;
    /**
     * Set to true only by the introduction click handler and never reset. Once set, all resting
     * heights include TEXT_HEIGHT.
     */
    private boolean mIsShowIntroduceAll = false;
    private FloatHeaderHelper mFloatListener;
    /**
     * Last measured header height, updated on every layout pass. It stays 0 until the first
     * layout, and onRefresh substitutes MIN_HEIGHT in that case.
     */
    private int mHeaderViewHeight;

    /**
     * Static map shared by all instances. It is cleared and refilled right before each EventLogger
     * call.
     */
    final static HashMap<String, String> MyHash = new HashMap<>();

    /**
     * Retry action shown on the empty view; it restarts the full refresh.
     */
    private NoDataBackgroundView.OnButtonClickListener mIButtonListener = new NoDataBackgroundView.OnButtonClickListener() {
        @Override
        public void onButtonClick() {
            onRefresh();
        }
    };

    /**
     * Builds the launch state. A URI in the intent takes priority and yields MODE_SECOND plus the
     * uid query value; otherwise the intent extras are read.
     */
    private void dealIntent(Intent intent){
        if (intent != null) {
            Bundle bundle = new Bundle();
            if (intent.getData() != null) {
                onParsingURIIfExits(bundle);
            } else {
                // Replaces the fresh bundle with the extras, which can be null, hence the null
                // check below.
                bundle = intent.getExtras();
            }
            if (bundle != null) {
                readBundle(bundle);
            }
        }
    }

    /**
     * Reads the keys that getBundle and onSaveInstanceState write.
     */
    private void readBundle(Bundle bundle) {
        // Uses the same literal key that getBundle, onSaveInstanceState and onParsingURIIfExits
        // write.
        mUserId = bundle.getString("keyutils__id");
        mUserNameString = bundle.getString(KEY_USER_NAME);
        Serializable serializable = bundle.getSerializable(KEY_USER);
        if (serializable instanceof JsonUser) {
            mUser = (JsonUser) serializable;
        }
        mMode = bundle.getInt(KEY_MODE);
    }

    /**
     * True only when the logged-in account id is non-empty and equals mUserId. It is false
     * whenever no account id is available.
     */
    public boolean isMe() {
        return !TextUtils.isEmpty(CameraApplication.instance.getUserId()) && CameraApplication.instance.getUserId().equals(mUserId);
    }

    private void initView() {
        // Title falls back from the full user to the name only, then to a blank placeholder when
        // neither is known.
        if (mUser == null) {
            if (TextUtils.isEmpty(mUserNameString)) {
                mActionBar.setTitle("     ");
            } else {
                mActionBar.setTitle(mUserNameString);
            }
        } else {
            mActionBar.setTitle(mUser.getName());
        }

        mActionBar.getTitleView().setBackgroundResource(R.drawable.actionbar_bg_common);
        mActionBar.setRightBtn(mRightBtnResTransparent);
        mActionBar.setLeftBtn(mLeftBtnResTransparent);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setMoveDistanceListener(this);

        // Inflated without a parent, so the header has no layout params at this point; the null
        // check below creates them.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.profile_header, null);
        mUserHeadImageView = mHeadView.findViewById(R.id.user_head);
        mUserNameView = mHeadView.findViewById(R.id.user_name);
        mUserGenderView = mHeadView.findViewById(R.id.user_gender);
        mPicLayout = mHeadView.findViewById(R.id.pic_layout);
        mPicCountView = mHeadView.findViewById(R.id.textview_count_pic);
        mFollowLayout = mHeadView.findViewById(R.id.follow_layout);
        mFollowCountView = mHeadView.findViewById(R.id.textview_count_follow);
        mFansLayout = mHeadView.findViewById(R.id.fans_layout);
        mFansCountView = mHeadView.findViewById(R.id.textview_count_fans);
        mIntroduceView = mHeadView.findViewById(R.id.textview_introduce);
        mTabView = mHeadView.findViewById(R.id.tabview);

        mListView.addHeaderView(mHeadView);
        // Runs on every layout pass and is never removed, so mHeaderViewHeight and the list's
        // header height always follow the latest measured size.
        mHeadView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeaderViewHeight = mHeadView.getHeight();
                mListView.setHeaderHeight(mHeaderViewHeight);
            }
        });

        /**点击介绍信息*/
        mIntroduceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truncated introduction expands. After expansion hasEllipsis is expected
                // to be false, so the header height is added only once per expansion.
                if (mIntroduceView.hasEllipsis()) {
                    mIntroduceView.expandText();
                    int height = TEXT_HEIGHT;
                    ViewGroup.LayoutParams params = mHeadView.getLayoutParams();
                    // Adds to the explicit height. For example, a header at 600 px becomes 600 +
                    // TEXT_HEIGHT.
                    params.height = height + params.height;
                    mHeadView.setLayoutParams(params);
                    mIsShowIntroduceAll = true;
                }
            }
        });

        // The later casts to AbsListView.LayoutParams in onRefresh, onMoveDistance and the
        // animators depend on this object existing.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeadView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
        }
        mHeadView.setLayoutParams(params);
        // Keeps the header from measuring shorter than the resting height while its params are
        // WRAP_CONTENT.
        mHeadView.setMinimumHeight(MIN_HEIGHT);

        // Both tab views share the same listeners, so a tap on either one reaches
        // beforeTabSelected and onTabSelected, which then syncs both.
        mTabView.setOnTabSelectedListener(this);
        mTabView.setBeforeTabSelectedListener(this);
        mTabViewFloat.setOnTabSelectedListener(this);
        mTabViewFloat.setBeforeTabSelectedListener(this);


        mPicLayout.setOnClickListener(this);
        mFollowLayout.setOnClickListener(this);
        mFansLayout.setOnClickListener(this);

        // The header stays hidden until updateUserInfo receives either a user or a name. The
        // follow controls stay hidden until updateViewFocusBtn sees another user.
        mHeadView.setVisibility(View.INVISIBLE);
        mAddFocusBtn.setVisibility(View.GONE);
        mFocusBtnShadow.setVisibility(View.GONE);



        // The action bar, inline tab view and divider are passed to both helpers, which position
        // them as the header scrolls.
        View[] floatViews = new View[]{mActionBar, mTabView, findViewById(R.id.divider)};
        mFloatListener = new FloatHeaderHelper(mListView, mHeadView, floatViews);
        mFloatListener.setVisibleHeightListener(this);
        mListPositionManager = new ListPositionManager(mListView, 2);
        mListPositionManager.registerHeader(0, mHeadView, floatViews);
        mUserHeadImageView.setVipType(1);
        mProfileAdapter = new ProfileAdapter(this, mListView, 0);
        mProfileAdapter.setOnLoadMoreListener(this);
        mProfileAdapter.setOnScrollListener(this);
        // Load more starts disabled and is enabled only when a response reports a next page.
        mProfileAdapter.setLoadMoreEnabled(false);
        mProfileAdapter.showLoadMore = false;


        //动态切换标签
        mTabView.setCurrentTab(TAB_PIC_3_WALL);
        mTabViewFloat.setCurrentTab(TAB_PIC_3_WALL);

        // In main mode the right resources are fixed to settings here. Because mRightBtnResHasBg
        // is then greater than 0, updateViewByOwner leaves the right button unchanged.
        if (mMode == MODE_MAIN) {
            mLeftBtnResHasBg = 0;
            mLeftBtnResTransparent = 0;
            mRightBtnResHasBg = R.drawable.topbar_setting_selector;
            mRightBtnResTransparent = R.drawable.topbar_setting_selector_t;
            mActionBar.setRightBtn(mRightBtnResTransparent);

            // The dot appears only when both flags are true. The first tap on the right button
            // disables it.
            if (SettingsPrefs.isNewDotEnabled(this) && SettingsPrefs.hasNewContent(this)) {
                mActionBar.setRightNewDot(1);
            } else {
                mActionBar.setRightNewDot(0);
            }
        } else {
            mLeftBtnResTransparent = R.drawable.actionbar_btn_back_selector_t;
            mLeftBtnResHasBg = R.drawable.actionbar_btn_back_selector;
            mActionBar.setLeftBtn(mLeftBtnResTransparent);
        }

        mUserHeadImageView.setOnClickListener(null);

        // Runs with the id from the intent or saved state, before dealTabData can replace it.
        updateViewByOwner(mUserId);
        // Fills the header from the user passed in at launch through mHandler instead of inline;
        // the server response later calls updateUserInfo again.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateUserInfo(mUser);
            }
        });

        mActionBar.mProgressBar.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.tableview_loading));

        mActionBar.mRightBtn.setOnClickListener(this);
        mActionBar.mLeftBtn.setOnClickListener(this);

        // Must run before onRefresh, because a pending tab link can change mUserId, and onRefresh
        // builds the request from it.
        dealTabData();
        // mGetUserInfoParam is only assigned inside onRefresh.
        if (mGetUserInfoParam == null) {
            onRefresh();
        } else {
            mProfileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Consumes a pending tab intent for the profile tab once: it reads the uid from its URI, then
     * clears the stored intent so the next call returns early.
     */
    public void dealTabData() {
        Intent intent = EventController.getTabIntent("tab_profile");
        if (intent == null) return;
        Uri data = intent.getData();
        if (data == null) return;
        String uid = data.getQueryParameter("uid");
        // An empty or missing uid falls back to the logged-in account.
        mUserId = TextUtils.isEmpty(uid) ? CameraApplication.instance.getUserId() : uid;
        EventController.setTabIntent("tab_profile", null);
    }

    /**
     * When a user object is given, its own id and name replace the id and name arguments, so the
     * three values always stay consistent.
     */
    public static Bundle getBundle(JsonUser user, String keyutils__id, String user_name, int type) {
        Bundle bundle = new Bundle();
        if (user != null) {
            bundle.putSerializable(ProfileActivity.KEY_USER, user);
            keyutils__id = user.getId();
            user_name = user.getName();
        }
        bundle.putInt(ProfileActivity.KEY_MODE, type);
        bundle.putString("keyutils__id", keyutils__id);
        bundle.putString(ProfileActivity.KEY_USER_NAME, user_name);
        return bundle;
    }

    public static void jumpToThisByUser(Activity activity, android.support.v4.app.Fragment fragment, JsonUser user) {
        jumpToThis(activity, fragment, user, null, null, MODE_SECOND);
    }

    public static void jumpToThisById(Activity activity, android.support.v4.app.Fragment fragment, String id) {
        jumpToThis(activity, fragment, null, id, null, MODE_SECOND);
    }

    public static void jumpToThisByName(Activity activity, android.support.v4.app.Fragment fragment, String name) {
        jumpToThis(activity, fragment, null, null, name, MODE_SECOND);
    }

    /**
     * Launches only when at least one of user, id or name is present; otherwise the call does
     * nothing.
     */
    public static void jumpToThis(Activity activity, android.support.v4.app.Fragment fragment, JsonUser user, String keyutils__id, String user_name, int type) {
        if (user != null || !TextUtils.isEmpty(keyutils__id) || !TextUtils.isEmpty(user_name)) {
            Bundle bundle = getBundle(user, keyutils__id, user_name, type);
            JumpUtils.jumpTo(activity, fragment, ProfileActivity.class, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With a user, it stores the user as the current identity and fills every header field. With
     * only a name, it shows a placeholder header. With neither, the header is left unchanged.
     */
    protected void updateUserInfo(JsonUser user) {
        if (user != null) {
            mDProfile.user = user;
            mUser = user;
            mUserId = user.getId();
            mUserNameString = user.getName();
            mHeadView.setVisibility(View.VISIBLE);
            mUserHeadImageView.setUser(user);
            mUserNameView.setText(user.name);
            mActionBar.setTitle(user.name);
            if (TextUtils.isEmpty(user.getGender())) {
                mUserGenderView.setVisibility(View.GONE);
            } else {
                mUserGenderView.setVisibility(View.VISIBLE);
                if (user.isFemale()) {
                    mUserGenderView.setImageResource(R.drawable.user_female);
                } else {
                    mUserGenderView.setImageResource(R.drawable.user_male);
                }
            }
            mPicCountView.setText(NumberFormatUtils.format(user.status_count));
            mFollowCountView.setText(NumberFormatUtils.format(user.friend_count));
            mFansCountView.setText(NumberFormatUtils.format(user.follower_count));
            // Runs after mUser and mUserId are replaced, because both the follow button and the
            // right button depend on them.
            updateViewFocusBtn();
            updateViewByOwner(mUserId);

            //介绍（说明文字）
            if (TextUtils.isEmpty(user.description)) {
                mIntroduceView.setText(getString(R.string.no_introduce));
            } else {
                mIntroduceView.setText(getString(R.string.introduce) + user.description);
            }

            ImageLoader.loadBackground(user.cover_image_phone, mHeadView);
        } else if (!TextUtils.isEmpty(mUserNameString)) {
            mHeadView.setVisibility(View.VISIBLE);
            mUserNameView.setText(mUserNameString);
            mActionBar.setTitle(mUserNameString);
            mIntroduceView.setText(getString(R.string.no_introduce));
            ImageLoader.loadBackground("", mHeadView, R.drawable.user_640);
            mUserHeadImageView.setUser((JsonUser) null);
        }
    }

    /**
     * Does nothing while mUser is null. Otherwise the follow button and its shadow are shown only
     * when viewing another user.
     */
    public void updateViewFocusBtn() {
        if (mUser != null) {
            if (isMe()) {
                mAddFocusBtn.setVisibility(View.GONE);
                mFocusBtnShadow.setVisibility(View.GONE);
            } else {
                mAddFocusBtn.setUser(mUser);
                mAddFocusBtn.setVisibility(View.VISIBLE);
                mFocusBtnShadow.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Chooses the right button once: settings for your own profile, "more" for others, and no
     * resource when the id is empty. It then applies the opaque or transparent variant that
     * matches the current bar state.
     */
    private void updateViewByOwner(String userId) {
        if (mRightBtnResHasBg <= 0) {
            if (TextUtils.isEmpty(userId)) {
                mRightBtnResTransparent = 0;
                mRightBtnResHasBg = 0;

            } else {
                if (isMe()) {
                    mRightBtnResTransparent = R.drawable.topbar_setting_selector_t;
                    mRightBtnResHasBg = R.drawable.topbar_setting_selector;
                } else {
                    mRightBtnResTransparent = R.drawable.topbar_more_selector_t;
                    mRightBtnResHasBg = R.drawable.topbar_more_selector;
                }
            }
            // A visible float layout means the header has scrolled away and the bar is opaque, so
            // the variant with a background is used.
            if (mFloatLayout.getVisibility() == View.VISIBLE) {
                mActionBar.setRightBtn(mRightBtnResHasBg);
            } else {
                mActionBar.setRightBtn(mRightBtnResTransparent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are only received while the
        // activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.profile_layout);
        // Binding must come before initView, which uses the bound views immediately.
        ButterKnife.bind(this);
        dealIntent(getIntent());
        if (savedInstanceState != null) {
            // onSaveInstanceState always writes KEY_MODE, so the restored mode is the saved one.
            readBundle(savedInstanceState);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("keyutils__id", mUserId);
        outState.putString(KEY_USER_NAME, mUserNameString);
        // The user object is saved only when present. The id and name are always written, even
        // when they are null.
        if (mUser != null) {
            outState.putSerializable(KEY_USER, mUser);
        }

        outState.putInt(KEY_MODE, mMode);
    }

    @Override
    public void onRefresh() {
        if (TextUtils.isEmpty(mUserId) && TextUtils.isEmpty(mUserNameString)) {
            mUserId = CameraApplication.instance.getUserId();
        }

        if (mGetUserInfoParam == null) {
            mGetUserInfoParam = new GetUserInfoParam(mUserId, mUserNameString);
        }
        // Header sizing, adapter reset and the request all run later through mHandler instead of
        // inline.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeadView.getLayoutParams();
                // Before the first layout pass the height is 0, so MIN_HEIGHT is used as the base.
                if (mHeaderViewHeight == 0) {
                    mHeaderViewHeight = MIN_HEIGHT;
                }
                int spacing = mRefreshLayout.getMotionCompleteOffset();
                // For example, an offset of -1 gives MIN_SPACING, so the header becomes
                // mHeaderViewHeight + MIN_SPACING. A non-negative offset is added as it is.
                int finalOffset = spacing < 0 ? MIN_SPACING : spacing;
                params.height = mHeaderViewHeight + finalOffset;
                mHeadView.setLayoutParams(params);
                // Re-setting the adapter resets the list before the position manager returns to
                // tab index 0.
                mListView.setAdapter(mProfileAdapter);
                mProfileAdapter.notifyDataSetChanged();
                if (mListPositionManager != null) {
                    mListPositionManager.restorePosition(0);
                }
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                    }
                });
                // Clears the paging cursor so the stored parameters start again from the first
                // page.
                mGetUserInfoParam.setSinceId("");
                doRefresh(false);
            }
        }, 0);
    }

    /**
     * A refresh builds fresh parameters from the current id and name with no since id. Load more
     * reuses mGetUserInfoParam, which carries the since id from the last response.
     */
    private void doRefresh(final boolean isLoadMore) {
        String url = isLoadMore ? RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/user/show", mGetUserInfoParam) :
                RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/user/show", new GetUserInfoParam(mUserId, mUserNameString));

        // Guards onLoadMore against starting a second request while this one is pending. Both
        // callbacks reset it.
        isRefreshing = true;
        JsonRequest<DProfile> request = new JsonRequest<DProfile>(url) {
            @Override
            protected void onSuccess(ApiResponse<DProfile> response) {
                mRefreshLayout.setRefreshing(false);
                isRefreshing = false;
                onRefreshComplete();
                DProfile profile = response.data;
                // A response with a null or empty list is handled like "no data" in the else
                // branch below, and the header is not updated from it.
                if (profile != null && profile.getList() != null && profile.getList().size() >= 1) {
                    mGetUserInfoParam.setNextPage(profile.isHaveNextPage());
                    mGetUserInfoParam.setSinceId(profile.getSinceId());
                    updateUserInfo(profile.user);

                    // Load more appends the new page. A refresh clears the local statuses and
                    // replaces the adapter data.
                    if (isLoadMore) {
                        mProfileAdapter.addData(profile.getList());
                    } else {
                        mDProfile.statuses.clear();
                        mProfileAdapter.setData(profile.getList());
                    }
                    mDProfile.statuses.addAll(profile.statuses);
                    mDProfile.setHaveNextPage(profile.isHaveNextPage());
                    mProfileAdapter.setLoadMoreEnabled(profile.isHaveNextPage());
                    mProfileAdapter.showLoadMore = profile.isHaveNextPage();
                    mProfileAdapter.setHasNextPage(profile.isHaveNextPage());
                    mProfileAdapter.setHasNextPage(profile.isHaveNextPage());
                    Log.e("ProfileActivity", "--" + profile.isHaveNextPage());
                    int count = mProfileAdapter.getDataCount();
                    // The "no pictures" empty view is shown only once a user is known and the
                    // adapter holds nothing.
                    if (mDProfile.user != null) {
                        if (count <= 0) {
                            mProfileAdapter.setLoadMoreEnabled(false);
                            mListView.showEmpty(getString(R.string.common_no_pictures), "", R.drawable.blank_img_lonely, mIButtonListener);
                        } else {
                            mListView.hideEmpty();
                        }
                    } else {
                        mListView.hideEmpty();
                    }
                    mProfileAdapter.notifyDataSetChanged();

                    //统计赋值
                    switch (mTabView.getCurrentPosition()) {
                        case TAB_PIC_3_WALL:
                            MyHash.clear();
                            MyHash.put(KEY_STATIC_PIC_NUM,String.valueOf(mDProfile.getServerListSize()));
                            EventLogger.log(ProfileActivity.this,"1105",MyHash);
                            break;
                        case TAB_PIC_FEED:
                            MyHash.clear();
                            MyHash.put(KEY_STATIC_PIC_NUM,String.valueOf(mDProfile.getServerListSize()));
                            EventLogger.log(ProfileActivity.this,"1100",MyHash);
                            break;
                    }

                } else {
                    // Empty or missing data ends paging: load more is turned off.
                    mProfileAdapter.showLoadMore = false;
                    mProfileAdapter.setLoadMoreEnabled(false);
                    int count = mProfileAdapter.getDataCount();
                    if (mDProfile.user != null) {
                        if (count <= 0) {
                            mListView.showEmpty(getString(R.string.common_no_pictures), "", R.drawable.blank_img_lonely, mIButtonListener);
                        } else {
                            mListView.hideEmpty();
                        }
                    } else {
                        mListView.hideEmpty();
                    }
                }
            }

            @Override
            protected void onError(Exception error) {
                mRefreshLayout.setRefreshing(false);
                isRefreshing = false;
                updateEmptyUser();
                if (!NetworkUtils.isNetworkAvailable(ProfileActivity.this)) {
                    if (mProfileAdapter != null && mProfileAdapter.getDataCount() > 0) {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                    } else {
                        mListView.showEmpty(getString(R.string.network_connect_fail),
                                getString(R.string.click_retry), R.drawable.blank_img_network, mIButtonListener);
                    }
                } else {
                    if (mProfileAdapter != null && mProfileAdapter.getDataCount() > 0) {
                        mListView.hideEmpty();
                    } else {
                        mListView.showEmpty(getString(R.string.common_no_pictures), "", R.drawable.blank_img_lonely, mIButtonListener);
                    }
                }
                // Header collapse and load-more completion wait 500 ms after the error.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshComplete();
                    }
                }, 500);
            }
        };
        request.execute();
    }

    /**
     * Only acts while no user is loaded. It builds a user from the known name and id with an empty
     * cover so the header still renders.
     */
    public void updateEmptyUser() {
        if (mUser == null) {
            JsonUser user = new JsonUser();
            user.setName(mUserNameString);
            user.setId(mUserId);
            //为null 时
            user.setVerified("");
            user.cover_image_phone = "";
            updateUserInfo(user);
        }
    }

    @Override
    public void onLoadMore() {
        if (mGetUserInfoParam != null && mGetUserInfoParam.isHasNextPage()) {
            if (!isRefreshing) {
                doRefresh(true);
            }
        } else {
            ToastUtils.showShortTextToast("没有更多了");
            onRefreshComplete();
        }
    }

    /**
     * Animates the header from its last measured height down to the resting height, and only when
     * it is taller. For example, 700 px with the introduction collapsed goes to MIN_HEIGHT over
     * 500 ms, while a header already at or below the target does not animate.
     */
    public void onRefreshComplete() {
        int finalHeight = mIsShowIntroduceAll ? MIN_HEIGHT + TEXT_HEIGHT : MIN_HEIGHT;
        if (mHeaderViewHeight > finalHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(mHeaderViewHeight, finalHeight);
            animator.setInterpolator(new DecelerateInterpolator(1.0f));
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int height = (Integer) valueAnimator.getAnimatedValue();
                    AbsListView.LayoutParams mParams = (AbsListView.LayoutParams) mHeadView.getLayoutParams();
                    mParams.height = height;
                    mHeadView.setLayoutParams(mParams);
                }
            });
            final int finalTargetHeight = finalHeight;
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The list's header height is updated only when the animation ends, not on
                    // each frame.
                    mListView.setHeaderHeight(finalTargetHeight);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
        // Runs whether or not the header animated, so load more is always marked complete.
        mProfileAdapter.onLoadMoreComplete();
    }


    private boolean isRefreshing = false;

    @Override
    public void onClickUpdate() {
        onRefresh();
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        // Scroll callbacks come from the adapter and are forwarded so that the floating header can
        // track the list.
        mFloatListener.onScroll(absListView, i, i2, i3);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mFloatListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_right_btn:
                // For your own profile, the right button clears the settings dot once and opens
                // settings. For another loaded user it opens an action sheet, and it does nothing
                // while mUser is null.
                if (isMe()) {
                    if (SettingsPrefs.isNewDotEnabled(this) && SettingsPrefs.hasNewContent(this)) {
                        SettingsPrefs.setNewDotEnabled(this, false);
                        mActionBar.setRightNewDot(0);
                    }
                    startActivity(new Intent(this, SettingsActivity.class));
                } else {
                    if (mUser != null) {
                        final ActionSheetDialog dialog = new ActionSheetDialog(this);
                        // Two items with a parallel color array. The second label depends on the
                        // current blocking state.
                        dialog.setItems(new String[]{getString(R.string.value_profile_check_wb),
                                        mUser.isBlocking() ? getString(R.string.value_profile_unblock) : getString(R.string.value_profile_block)},
                                new int[]{ContextCompat.getColor(this, R.color.color_actionbar_title), ContextCompat.getColor(this, R.color.color_common_text_red_fa4b19)});
                        dialog.setCancelTextColor(ContextCompat.getColor(this, R.color.color_actionbar_title));
                        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                switch (position) {
                                    case 0:     //查看微博主页
                                        // Tries the installed Weibo app first and falls back to
                                        // the web page when it is missing or the call throws.
                                        if (CommonUtils.isWeiboInstalled(ProfileActivity.this)) {
                                            try {
                                                WeiboPageUtils.viewUserInfo(ProfileActivity.this, mUser.getId(), "", "");
                                            } catch (Exception e) {
                                                SimpleWebViewActivity.open(ProfileActivity.this, mUser.getWeiboUrl(), mUser.name);
                                            }
                                        } else {
                                            SimpleWebViewActivity.open(ProfileActivity.this, mUser.getWeiboUrl(), mUser.name);
                                        }
                                        dialog.dismiss();
                                        break;
                                    case 1:     //拉黑 / 取消拉黑
                                        // Unblocking runs at once, while blocking first needs a
                                        // confirmation. The sheet is dismissed in both cases.
                                        if (mUser.isBlocking()) {
                                            doUnBlockUser(new PostUserUnblockParams(mUser));
                                        } else {
                                            ConfirmDialog confirmDialog = new ConfirmDialog(ProfileActivity.this, getString(R.string.commit_block),
                                                    new ConfirmDialog.ConfirmDialogListener() {
                                                        @Override
                                                        public void onCancel() {
                                                        }

                                                        @Override
                                                        public void onConfirm() {
                                                            doBlockUser(new PostUserBlockParams(mUser));
                                                        }
                                                    });
                                            confirmDialog.setCancelText(getString(R.string.value_cancel));
                                            confirmDialog.setConfirmText(getString(R.string.value_ok));
                                            confirmDialog.setCancelable(true);
                                            confirmDialog.show();
                                        }
                                        dialog.dismiss();
                                        break;
                                }

                            }
                        });
                        dialog.show();
                    }
                }
                break;
            case R.id.actionbar_left_btn:
                finish();
                break;
            case R.id.pic_layout:
                mListPositionManager.scrollToList();
                break;
            case R.id.follow_layout:
                UserListActivity.jumpToThis(this, null, UserListActivity.ListCommand.FOLLOWS, null, mUserId);
                break;
            case R.id.fans_layout:
                UserListActivity.jumpToThis(this, null, UserListActivity.ListCommand.FANS, null, mUserId);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the network before sending. Only a response code of 0 marks the user as blocked and
     * unfollowed, then refreshes the follow button.
     */
    private void doBlockUser(PostUserBlockParams param) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
        } else {
            String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/block/create", param);
            new JsonRequest<Objects>(url) {
                @Override
                protected void onSuccess(ApiResponse<Objects> response) {
                    if (response.code == 0) {
                        mUser.setBlocking(true);
                        mUser.setFollowing(false);
                        updateViewFocusBtn();
                    }
                }

                @Override
                protected void onError(Exception error) {
                    if (!NetworkUtils.isNetworkAvailable(ProfileActivity.this)) {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                    }
                }
            }.execute();
        }
    }

    /**
     * Same flow as doBlockUser, but success only clears the blocking flag.
     */
    private void doUnBlockUser(PostUserUnblockParams param) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
        } else {
            String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/block/destroy", param);
            new JsonRequest<Objects>(url) {
                @Override
                protected void onSuccess(ApiResponse<Objects> response) {
                    if (response.code == 0) {
                        mUser.setBlocking(false);
                    }
                }

                @Override
                protected void onError(Exception error) {
                    if (!NetworkUtils.isNetworkAvailable(ProfileActivity.this)) {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                    }
                }
            }.execute();
        }
    }

    public void jumpToDetail(JsonFeed feed) {
        // mGetUserInfoParam must already exist; it is created by the onRefresh that initView
        // triggers.
        Bundle bundle = mGetUserInfoParam.getBundle();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Passes the has-next-page flag, the since id and the title so the feed list can continue
        // from where this list stopped.
        bundle.putBoolean("no_next_page", mDProfile.isHaveNextPage());
        bundle.putString("since_id", mGetUserInfoParam.getSinceId());
        if (mUser != null) {
            bundle.putString("title", mUser.getName());
        }

        FeedListActivity.jumpToThis(this, null, mProfileAdapter.getData(), feed, ApiConfig.BASE_URL + "/user/show", bundle);
    }


    protected void onParsingURIIfExits(Bundle bundle) {
        // Reads the activity's own intent data, which must be non-null; dealIntent only calls this
        // after checking that.
        Uri data = getIntent().getData();
        bundle.putInt(KEY_MODE, MODE_SECOND);
        bundle.putString("keyutils__id", data.getQueryParameter("uid"));
    }

    @Override
    public void onMoveDistance(float distanceY) {
        // The header tracks the pull. For example, a pull of 120 px with the introduction
        // collapsed sets the height to MIN_HEIGHT + 120.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeadView.getLayoutParams();
        if (mIsShowIntroduceAll) {
            params.height = (int) (MIN_HEIGHT + TEXT_HEIGHT + distanceY);
        } else {
            params.height = (int) (MIN_HEIGHT + distanceY);
        }
        mHeadView.setLayoutParams(params);
    }

    @Override
    public void onMoveComplete(float distanceY) {
        int finalHeight = 0;
        if (mIsShowIntroduceAll) {
            finalHeight = MIN_HEIGHT + TEXT_HEIGHT;
        } else {
            finalHeight = MIN_HEIGHT;
        }
        // Animates from the last measured height, but never below the resting height. For example,
        // with a measured 600 px and a resting 500 px, a release distance of 50 gives 550, and 200
        // gives 500.
        int targetHeight = Math.max((int) (mHeaderViewHeight - distanceY), finalHeight);
        ValueAnimator animator = ValueAnimator.ofInt(mHeaderViewHeight, targetHeight);
        animator.setInterpolator(new DecelerateInterpolator(1.0f));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (Integer) valueAnimator.getAnimatedValue();
                AbsListView.LayoutParams mParams = (AbsListView.LayoutParams) mHeadView.getLayoutParams();
                mParams.height = height;
                mHeadView.setLayoutParams(mParams);
            }
        });
        animator.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PublishStatusEvent event) {
        // A new status triggers a refresh one second later, and only when the network is
        // available.
        if (NetworkUtils.isNetworkAvailable(ProfileActivity.this)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                }
            }, 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteStatusEvent e) {
        // Removes the first JsonFeed whose status id matches, then rebuilds the adapter from the
        // remaining list. When nothing remains, it refreshes after one second, or shows the
        // network error view when offline.
        if (e == null) return;
        String deleteId = e.sDeleteFeedId;
        if (TextUtils.isEmpty(deleteId)) return;
        if (mDProfile != null && mDProfile.getList() != null && mDProfile.getList().size() > 0) {
            Object temp = null;
            for (Object object : mDProfile.getList()) {
                if (object instanceof JsonFeed) {
                    if (deleteId.equals(((JsonFeed) object).getStatus().getId())) {
                        temp = object;
                        break;
                    }
                }
            }
            if (temp != null) {
                mDProfile.getList().remove(temp);
            }
        }

        if (mDProfile != null && mDProfile.getList() != null && mDProfile.getList().size() > 0) {
            mProfileAdapter.clearData();
            mProfileAdapter.addData(mDProfile.getList());
        } else {
            mProfileAdapter.setLoadMoreEnabled(false);

            if (NetworkUtils.isNetworkAvailable(ProfileActivity.this)) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                }, 1000);
            } else {
                mListView.showEmpty(getString(R.string.network_connect_fail),
                        getString(R.string.click_retry), R.drawable.blank_img_network, mIButtonListener);
            }
        }

        mProfileAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountManagerEvent e){
        // When the profile shown no longer belongs to the current account after an account change,
        // it closes this screen and opens the profile tab of the main screen.
        if (!isMe()){
            finish();
            MainTabActivity.start(this, MainTabActivity.TabIndex.MYPROFILE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In main mode the back key is consumed and the app moves to the background instead of
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && mMode == MODE_MAIN) {
            CommonUtils.moveToBack(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTabSelected(int tabIndex, int oldIndex) {
        // Saves the list position under the index of the tab being selected. Negative indices are
        // ignored.
        if (tabIndex >= 0 && mListPositionManager != null) {
            mListPositionManager.savePosition(tabIndex);
        }
    }

    @Override
    public void onTabSelected(View view, int tabIndex) {
        if (tabIndex == TAB_PIC_3_WALL) {
            mProfileAdapter.setShowType(0);
        } else {
            mProfileAdapter.setShowType(1);
        }
        if (mListPositionManager != null) {
            mListPositionManager.restorePosition(0);
        }
        // Selects the same tab in both tab views so the inline and floating tabs stay in step.
        mTabView.selectTab(tabIndex, false);
        mTabViewFloat.selectTab(tabIndex, false);
    }

    @Override
    public void onVisibleHeightChange(int w, int h, int visibleHeight, int startToHideHeight) {
        // While the header is still showing, the title fades. With a resting height F, a hide
        // start S and a visible height V, alpha = (F - V) / (F - S). For example, F = 300, S = 100
        // and V = 200 give 0.5, and any V above F gives 0.
        if (visibleHeight > startToHideHeight) {
            int finalHeight = mIsShowIntroduceAll ? MIN_HEIGHT + TEXT_HEIGHT : MIN_HEIGHT;
            float alpha = finalHeight < visibleHeight ? 0.0f : (finalHeight - visibleHeight) * 1.0f / (finalHeight - startToHideHeight);
            mActionBar.getTitleView().setAlpha(alpha);
            // Buttons are swapped only when the float layout changes visibility, not on every
            // scroll step.
            if (mFloatLayout.getVisibility() != View.GONE) {
                mFloatLayout.setVisibility(View.GONE);
                mActionBar.setClickable(false);
                mActionBar.setRightBtn(mRightBtnResTransparent);
                mActionBar.setLeftBtn(mLeftBtnResTransparent);
            }
        } else {
            mActionBar.getTitleView().setAlpha(1.0f);
            if (mFloatLayout.getVisibility() != View.VISIBLE) {
                mFloatLayout.setVisibility(View.VISIBLE);
                mActionBar.setClickable(true);
                mActionBar.setRightBtn(mRightBtnResHasBg);
                mActionBar.setLeftBtn(mLeftBtnResHasBg);
            }
        }
    }
}
