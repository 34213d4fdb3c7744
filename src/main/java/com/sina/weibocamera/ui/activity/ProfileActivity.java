/*
 * Shows one user's profile as a zoomable pull-to-refresh list. The list header holds the avatar,
 * name, gender, counts and introduction, and tabs swap which adapter the list shows. onCreate
 * registers with EventBus, reads the launch intent into userId, userName, user and mode, then
 * calls initViews, which wires the header, listeners and scroll helpers and schedules the first
 * load. Refresh and load-more both go through requestUserInfo, and bindUser fills the header from
 * a JsonUser. Scroll callbacks switch the action bar between transparent and opaque button pairs,
 * and delete, publish and account events edit or reload the list.
 */
package com.sina.weibocamera.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.FeedUpdateController;
import com.sina.weibocamera.controller.request.RequestBuilder;
import com.sina.weibocamera.model.event.AccountManagerEvent;
import com.sina.weibocamera.model.event.DeleteStatusEvent;
import com.sina.weibocamera.model.event.PublishStatusEvent;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.model.request.GetUserInfoParam;
import com.sina.weibocamera.model.request.PostUserBlockParams;
import com.sina.weibocamera.model.request.PostUserUnblockParams;
import com.sina.weibocamera.model.response.DProfile;
import com.sina.weibocamera.ui.activity.feed.FeedListActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsHelper;
import com.sina.weibocamera.ui.adapter.HomeAttentionAdapter;
import com.sina.weibocamera.ui.view.AbstractTabView;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.CheckOverLengthTextView;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.IconTabView;
import com.sina.weibocamera.ui.view.PullToZoomListView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.dialog.ActionDialog;
import com.sina.weibocamera.ui.view.list.FeedListAdapter;
import com.sina.weibocamera.ui.view.list.ScrollHelper;
import com.sina.weibocamera.ui.view.list.StickyHelper;
import com.sina.weibocamera.utils.ActivityUtils;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.DensityUtil;
import com.sina.weibocamera.utils.MainHandler;
import com.sina.weibocamera.utils.NumberFormatter;
import com.sina.weibocamera.utils.speeder.BListAdapterPro;
import com.sina.weibocamera.utils.speeder.InjectView;
import com.sina.weibocamera.utils.speeder.Injector;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single instance receives clicks, list scroll events, tab events and pull/refresh callbacks, so
 * the fields below are the state those callbacks share.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, FeedUpdateController.FeedUpdateListener,
		AbstractTabView.OnTabSelectedListener, AbstractTabView.OnBeforeTabSelectedListener,
		PullToZoomListView.OnRefreshListener, PullToZoomListView.OnHeaderHeightChangeListener,
		ScrollHelper.HeaderListener {

	/**
	 * These keys are used by buildArguments, readIntent, readUriArguments and onSaveInstanceState
	 * alike, so a bundle from any of them has the same layout.
	 */
	final static String KEY_USER_ID = "keyutils__id";
	final static String KEY_USER_NAME = "user_name";
	final static String KEY_MODE = "mode";
	final static String KEY_USER = "user";
	/**
	 * MODE_NORMAL gives no back button and routes the back key to ActivityUtils.handleExit; every
	 * other mode value shows a back button and uses default back handling.
	 */
	final static int MODE_NORMAL = 1;
	final static int MODE_UID = 2;
	/**
	 * Converted to pixels once when the class loads; it is the header's minimum height and part of
	 * the minimum height enforced in onRefresh.
	 */
	private final static int HEADER_HEIGHT = (int) DensityUtil.dip2px(265.5f);
	/**
	 * Added to header positions in onRefresh and onHeaderPositionChanged to leave room for the
	 * action bar.
	 */
	final static int ACTIONBAR_HEIGHT = (int) DensityUtil.dip2px(50.0f);

	final static HashMap<String, String> sStateMap = new HashMap<String, String>();

	@InjectView(R.id.listview)
	PullToZoomListView listView;

	@InjectView(R.id.actionbar)
	private ActionBar actionBar;
	@InjectView(R.id.header)
	View header;
	@InjectView(R.id.loading_icon)
	private ImageView loadingIcon;

	@InjectView(R.id.user_head)
	private UserHeadRoundedImageView userHead;
	@InjectView(R.id.user_name)
	private TextView userNameView;
	@InjectView(R.id.user_gender)
	private ImageView genderIcon;
	@InjectView(R.id.textview_count_pic)
	private TextView picCountView;
	@InjectView(R.id.textview_count_follow)
	private TextView followCountView;
	@InjectView(R.id.textview_count_fans)
	private TextView fansCountView;

	@InjectView(R.id.textview_introduce)
	CheckOverLengthTextView introduceView;

	@InjectView(R.id.tabview)
	IconTabView tabView;
	@InjectView(R.id.tabview_float)
	private IconTabView floatTabView;

	@InjectView(R.id.float_layout)
	private View floatLayout;

	@InjectView(R.id.focus_shadow_bottom)
	private ImageView focusShadow;
	@InjectView(R.id.add_focus_layout)
	private FocusButton focusButton;

	FeedListAdapter feedAdapter;
	HomeAttentionAdapter listAdapter;

	private View headerView;
	private View emptyView;
	private View headerOverlay;

	/**
	 * readIntent overwrites this with args.getInt, which returns 0 when the key is absent; 0
	 * matches neither constant, so such a launch takes the non-normal branches.
	 */
	private int mode = MODE_NORMAL;

	private String userId;
	private String userName;
	JsonUser user;
	/**
	 * Stays null until initViews builds it; load-more requests reuse it, so it carries paging
	 * state between pages.
	 */
	GetUserInfoParam userParam;

	MainHandler handler = new MainHandler();

	/**
	 * Each button has a transparent variant, used while floatLayout is GONE over the header, and
	 * an opaque variant, used once it is VISIBLE; 0 is stored when no button is chosen.
	 */
	private int rightBtnTransparentRes;
	private int rightBtnRes;
	private int leftBtnTransparentRes;
	private int leftBtnRes;

	/**
	 * Adapter for tabs 2 and 3; the picture-count click scrolls only when it is non-null and has
	 * items.
	 */
	private BListAdapterPro<?> otherAdapter = null;

	/**
	 * Holds the loaded list and paging flags; the delete-event handler removes items from its list
	 * directly.
	 */
	DProfile profileData = new DProfile();

	private ScrollHelper scrollHelper;
	private StickyHelper stickyHelper;
	/**
	 * Set by onLoadMore and cleared by onRefresh, so it tells whether the pending request appends
	 * or replaces.
	 */
	boolean loadingMore = false;
	/**
	 * Set just before each request starts; onLoadMore checks it so a scroll to the end cannot
	 * start a second request while one is in flight.
	 */
	boolean requesting = false;

	/**
	 * A non-null user overrides the passed id and name, e.g. buildArguments(u, "a", "b", MODE_UID)
	 * stores u.getId() and u.getName(), not "a" and "b".
	 */
	public static Bundle buildArguments(JsonUser user, String id, String name,
			int mode) {
		Bundle args = new Bundle();
		if (user != null) {
			args.putSerializable(KEY_USER, user);
			id = user.getId();
			name = user.getName();
		}
		args.putInt(KEY_MODE, mode);
		args.putString(KEY_USER_ID, id);
		args.putString(KEY_USER_NAME, name);
		return args;
	}

	/**
	 * Pads the footer so a short list still fills the screen. Rows are counted as screenWidth/3
	 * tall, cast to int before multiplying. Example: list 1800px, action bar 150px, screen width
	 * 1080px gives rows of 360; 3 items leave 1800-150-1080 = 570px of padding, while 5 items give
	 * a negative height and hide the footer.
	 */
	private void updateEmptyHeight(int itemCount) {
		if (itemCount > 0) {
			int h = listView.getHeight() - actionBar.getHeight()
					- (int) (DensityUtil.screenWidth / 3.0f) * itemCount;
			if (h > 0) {
				emptyView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = emptyView.getLayoutParams();
				params.height = h;
				emptyView.setLayoutParams(params);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens by user object in MODE_UID.
	 */
	public static void startProfile(Activity activity, Fragment fg, JsonUser u) {
		startProfile(activity, fg, u, null, null, MODE_UID);
	}

	public static void startProfile(Activity activity, Fragment fg,
			JsonUser user, String uid, String userName, int mode) {
		// Launches only if at least one of user, uid or name is given; otherwise the call does
		// nothing.
		if(user != null || !TextUtils.isEmpty(uid) || !TextUtils.isEmpty(userName)) {
			JumpUtils.jumpTo(activity, fg, ProfileActivity.class,
					ProfileActivity.buildArguments(user, uid, userName, mode));
		}
	}

	/**
	 * Opens by user name only, in MODE_UID.
	 */
	public static void startProfile(Activity activity, Fragment fg, String userName) {
		startProfile(activity, fg, null, null, userName, MODE_UID);
	}

	/**
	 * URI data wins over extras. A fresh bundle is filled from the URI, but with plain extras
	 * getExtras() may be null, and then every field keeps its default.
	 */
	private void readIntent(Intent i) {
		if (i != null) {
			Bundle args = new Bundle();
			if (i.getData() != null) {
				// readUriArguments reads getIntent() rather than i; the only caller passes
				// getIntent(), so both are the same intent.
				readUriArguments(args);
			} else {
				args = i.getExtras();
			}
			if (args != null) {
				userId = args.getString(KEY_USER_ID);
				userName = args.getString(KEY_USER_NAME);
				Serializable u = args.getSerializable(KEY_USER);
				// The instanceof test skips a missing or foreign serializable instead of throwing
				// on the cast.
				if (u instanceof JsonUser) {
					user = (JsonUser) u;
				}
				mode = args.getInt(KEY_MODE);
			}
		}
	}

	private void blockUser(PostUserBlockParams param) {
		// When offline only a toast is shown and no request is sent.
		if (!com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showShortTextToast(R.string.network_connect_fail);
		} else {
			String url = RequestBuilder.buildUrl(
					ApiConstants.USER_BLOCK, param);
			new BlockUserTask(this, url).request();
		}
	}

	private void unblockUser(PostUserUnblockParams param) {
		// Same offline guard as blockUser, using the unblock endpoint.
		if (!com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showShortTextToast(R.string.network_connect_fail);
		} else {
			String url = RequestBuilder.buildUrl(
					ApiConstants.USER_UNBLOCK, param);
			new UnblockUserTask(this, url).request();
		}
	}

	/**
	 * Chooses icons only while rightBtnRes <= 0, so the first real choice sticks. In MODE_NORMAL
	 * initViews presets it, making this a no-op. An empty userId stores 0 so a later call, such as
	 * from bindUser, can choose again.
	 */
	private void updateRightButton(String userId) {
		if (rightBtnRes <= 0) {
			if (TextUtils.isEmpty(userId)) {
				rightBtnRes = rightBtnTransparentRes = 0;
			} else {
				if (isSelf()) {
					rightBtnTransparentRes = R.drawable.topbar_setting_selector_t;
					rightBtnRes = R.drawable.topbar_setting_selector;
				} else {
					rightBtnTransparentRes = R.drawable.topbar_more_selector_t;
					rightBtnRes = R.drawable.topbar_more_selector;
				}
			}

			// Applies the variant that matches the current bar look, the same test
			// onHeaderScrolled uses.
			if (floatLayout.getVisibility() == View.VISIBLE) {
				actionBar.setRightBtn(rightBtnRes);
			} else {
				actionBar.setRightBtn(rightBtnTransparentRes);
			}
		}
	}

	/**
	 * Load-more reuses userParam with its paging state; a refresh builds a fresh param from the
	 * current userId and userName, so it starts from the first page.
	 */
	private void requestUserInfo(boolean isLoadMore) {
		final String url = (isLoadMore) ? RequestBuilder.buildUrl(
				ApiConstants.USER_INFO, userParam)
				: RequestBuilder.buildUrl(ApiConstants.USER_INFO,
						new GetUserInfoParam(userId, userName));
		requesting = true;
		new UserInfoTask(this, url).request();
	}

	private void initViews() {
		View v = LayoutInflater.from(this).inflate(R.layout.profile_header,
				null);
		// A second inject pass that resolves @InjectView fields against the inflated header view
		// instead of the activity content.
		Injector.get(this, v).inject();

		// The overlay stays GONE until bindUser shows it, so the zoom header is tinted only once
		// user data is present.
		headerOverlay = new View(this);
		headerOverlay.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		headerOverlay
				.setBackgroundResource(R.drawable.color_profile_header_bg);
		headerOverlay.setVisibility(View.GONE);
		listView.getHeaderContainer().addView(headerOverlay);

		introduceView.setOnClickListener(new IntroduceClickListener(this));

		// A view inflated with a null parent has no layout params, so wrap_content defaults are
		// supplied before the minimum height is set.
		ViewGroup.LayoutParams headerParams = v.getLayoutParams();
		if (headerParams == null) {
			headerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		v.setLayoutParams(headerParams);
		v.setMinimumHeight(HEADER_HEIGHT);
		listView.setZoomContent(v);

		// The footer's empty view starts hidden; updateEmptyHeight later decides whether it shows
		// and how tall it is.
		View footer = LayoutInflater.from(this).inflate(
				R.layout.empty_view_layout, null);
		emptyView = footer.findViewById(R.id.empty_content);
		listView.addFooterView(footer);
		emptyView.setVisibility(View.GONE);

		// Both tab strips feed the same callbacks, and onTabSelected keeps their selection in
		// step.
		tabView.setOnTabSelectedListener(this);
		tabView.setBeforeTabSelectedListener(this);
		floatTabView.setOnTabSelectedListener(this);
		floatTabView.setBeforeTabSelectedListener(this);

		listView.setOnRefreshListener(this);

		picCountView.setOnClickListener(this);
		followCountView.setOnClickListener(this);
		fansCountView.setOnClickListener(this);

		headerView = v;
		// The header and follow button stay hidden until bindUser has a user to show.
		headerView.setVisibility(View.INVISIBLE);
		focusButton.setVisibility(View.GONE);

		focusShadow.setVisibility(View.GONE);

		// The same sticky views go to ScrollHelper and StickyHelper so both act on the action bar,
		// tab strip and divider.
		View[] stickyViews = {actionBar, tabView, findViewById(R.id.divider)};
		scrollHelper = new ScrollHelper(listView, v, stickyViews);
		scrollHelper.setHeaderListener(this);

		stickyHelper = new StickyHelper(listView, 2);
		stickyHelper.addHeader(0, v, stickyViews);
		listView.setOnScrollListener(this);
		listView.setOnHeaderHeightChangeListener(this);

		userHead.setVipType(1);

		feedAdapter = new ProfileFeedAdapter(this, null, listView);
		listAdapter = new HomeAttentionAdapter(this);

		tabView.setCurrentTab(0);
		floatTabView.setCurrentTab(0);
		// Normal mode has no left button and fixed settings icons, and the new-dot badge follows
		// SettingsHelper's two flags. Other modes get the transparent back button.
		if (mode == MODE_NORMAL) {
			leftBtnRes = leftBtnTransparentRes = 0;
			rightBtnRes = R.drawable.topbar_setting_selector;
			rightBtnTransparentRes = R.drawable.topbar_setting_selector_t;
			actionBar.setRightBtn(rightBtnTransparentRes);

			if (SettingsHelper.isShowNewDot(this)
					&& SettingsHelper.isNewDotEnabled(this)) {
				actionBar.setRightNewDot(1);
			} else {
				actionBar.setRightNewDot(0);
			}
		} else {
			leftBtnTransparentRes = R.drawable.actionbar_btn_back_selector_t;
			leftBtnRes = R.drawable.actionbar_btn_back_selector;
			actionBar.setLeftBtn(leftBtnTransparentRes);
		}

		userHead.setOnClickListener(null);

		updateRightButton(userId);

		// A user passed in at launch is shown through a posted task, without waiting for the
		// network.
		if (user != null) {
			handler.post(new ShowHeaderTask(this));
		}
		actionBar.mProgressBar.setIndeterminateDrawable(ContextCompat.getDrawable(this,
				R.drawable.tableview_loading));
		actionBar.mRightBtn.setOnClickListener(this);
		actionBar.mLeftBtn.setOnClickListener(this);

		// readTabIntent may replace userId, so it must run before userParam is built from userId
		// below.
		readTabIntent();

		if (userParam == null) {
			// With neither an id nor a name, the logged-in account's uid is shown. The first load
			// is posted so it runs after onCreate returns.
			if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(userName)) {
				userId = CameraApplication.accountManager.getUid();
			}
			userParam = new GetUserInfoParam(userId, userName);
			handler.postDelayed(new InitialLoadTask(this), 0L);
		} else {
			refreshCurrentTab();
		}
	}

	/**
	 * Only tabs 0 and 1 have their own adapters to notify; other positions are left unchanged.
	 */
	final void refreshCurrentTab() {
		switch (tabView.getCurrentPosition()) {
		case 0:
			feedAdapter.notifyDataSetChanged();
			break;
		case 1:
			listAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullOffset(final int offset, final int max) {
		// Negative offsets are ignored, so only downward pulls move the sticky views.
		if (offset >= 0 && stickyHelper != null) {
			stickyHelper.setPullOffset(offset);
		}
	}

	@Override
	public void onHeaderScrolled(int firstVisibleItem, int firstBottom, int listViewHeight, int headerHeight) {
        // Each branch runs its setup only when floatLayout actually changes visibility, so
        // repeated scroll events do not restyle the bar. The blank title is used whenever no user
        // is loaded.
        if (listViewHeight > headerHeight) {
            if (this.floatLayout.getVisibility() != View.GONE) {
                this.floatLayout.setVisibility(View.GONE);
                actionBar.setTitle("     ");
                actionBar.setBackgroundResource(R.drawable.actionbar_bg_transparent);
                actionBar.setClickable(false);
                actionBar.setRightBtn(rightBtnTransparentRes);
                actionBar.setLeftBtn(leftBtnTransparentRes);
            }
        } else {
            if (this.floatLayout.getVisibility() != View.VISIBLE) {
                this.floatLayout.setVisibility(View.VISIBLE);
                actionBar.setBackgroundResource(R.drawable.actionbar_bg_common);
                actionBar.setClickable(true);
                if (user == null) {
                    actionBar.setTitle("     ");
                } else {
                    actionBar.setTitle(user.getName());
                }
                actionBar.setRightBtn(rightBtnRes);
                actionBar.setLeftBtn(leftBtnRes);
            }
        }
    }

	/**
	 * Only the uid query parameter is read, so a URI launch identifies the user by id alone, and a
	 * missing parameter leaves the id null.
	 */
	protected void readUriArguments(Bundle args) {
		String id;
		Uri u = getIntent().getData();
		id = u.getQueryParameter("uid");
		args.putInt(KEY_MODE, MODE_UID);
		args.putString(KEY_USER_ID, id);
	}

	/**
	 * Ignores null. Also copies the id and name back into userId and userName, so later refreshes
	 * and button choices use the server's values.
	 */
	protected void bindUser(JsonUser u) {
		if (u != null) {
			final Resources res = getResources();
			profileData.user = u;
			user = u;
			userId = u.getId();
			userName = u.getName();
			headerView.setVisibility(View.VISIBLE);
			userHead.setUser(u);
			userNameView.setText(u.name);
			// 性别显示
			if (!TextUtils.isEmpty(u.getGender())) {
				genderIcon.setVisibility(View.VISIBLE);
				if (u.isFemale()) {
					genderIcon.setImageResource(R.drawable.user_female);
				} else {
					genderIcon.setImageResource(R.drawable.user_male);
				}
			} else {
				genderIcon.setVisibility(View.GONE);
			}
			picCountView.setText(String.format(
					res.getString(R.string.format_profile_count_pic),
					NumberFormatter.format(u.status_count)));
			followCountView.setText(String.format(
					res.getString(R.string.format_profile_count_follow),
					NumberFormatter.format(u.friend_count)));
			fansCountView.setText(String.format(
					res.getString(R.string.format_profile_count_fans),
					NumberFormatter.format(u.follower_count)));
			// 关注按钮
			updateFollowButton();

			updateRightButton(userId);
			// A missing description shows a fixed placeholder instead of an empty label.
			if (TextUtils.isEmpty(u.description)) {
				introduceView.setText(getString(R.string.no_introduce));
			} else {
				introduceView.setText(getString(R.string.introduce)
						+ u.description);
			}

			headerOverlay.setVisibility(View.VISIBLE);
			com.garlavik.library.image.ImageLoader2.display(u.cover_image_phone,
					listView.getZoomImageView(),
					R.drawable.color_image_default_res, R.drawable.user_640);
		}
	}

	/**
	 * Hands the adapter's current list, the tapped feed and the request arguments to the feed list
	 * screen, titled with the user's name once loaded.
	 */
	public void openFeedList(JsonFeed feed) {
		Bundle args = userParam.getBundle();
		if (args == null)
			args = new Bundle();
		args.putBoolean("no_next_page",
				profileData.isHaveNextPage());
		if (user != null) {
			args.putString("title", user.getName());
		}
		FeedListActivity.start(this, null,
				feedAdapter.getList(), feed, ApiConstants.USER_INFO,
				args);
	}

	@Override
	public void onPullProgress(final boolean isPullStart,
			final int offset, final int min, final int max) {
		// Acts only while a pull is in progress and the offset is more than 10dp past the header
		// height. Rotation gives five full turns across min..max; e.g. min 0, max 600, offset 300
		// gives 1800/600*300 = 900 degrees. The running animation is stopped so the manual
		// rotation is visible.
		if (isPullStart && offset > this.listView.getHeaderHeight() + DensityUtil.dip2px(10.0f)) {
			final AnimationDrawable loadingAnimation = (AnimationDrawable) this.loadingIcon
					.getDrawable();
			if (loadingAnimation != null) {
				loadingAnimation.stop();
			}
			float rotation = 5 * 360 / (float) (max - min) * (offset - min);
			if(offset > min) {
				this.loadingIcon.setVisibility(View.VISIBLE);
			} else {
				this.loadingIcon.setVisibility(View.INVISIBLE);
			}
			this.loadingIcon.setRotation(rotation);
		}
	}

	/**
	 * False whenever no account is logged in.
	 */
	public boolean isSelf() {
		return CameraApplication.accountManager.getCurrentUser() != null
				&& CameraApplication.accountManager.getCurrentUser().isMe(userId);
	}

	/**
	 * Does nothing until a user is loaded; the follow button and its shadow are hidden on one's
	 * own profile.
	 */
	public void updateFollowButton() {
		if (user != null) {
			if (isSelf()) {
				focusButton.setVisibility(View.GONE);
				focusShadow.setVisibility(View.GONE);
			} else {
				focusButton.setUser(user);
				focusButton.setVisibility(View.VISIBLE);
				focusShadow.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onHeaderPositionChanged(int firstBottom, int lastBottom) {
		// Once the header bottom reaches lastBottom, the header is scrolled back with room for the
		// action bar, and a running loading animation is stopped.
		if (listView.getHeaderBottom() >= lastBottom) {
			final int paddingTop = lastBottom + ACTIONBAR_HEIGHT;
			listView.smoothScrollHeader(0L, firstBottom, paddingTop);
			AnimationDrawable loadingAnimation = (AnimationDrawable) this.loadingIcon
					.getDrawable();
			if (loadingAnimation != null && loadingAnimation.isRunning()) {
				loadingAnimation.stop();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Grows the header to at least HEADER_HEIGHT plus ACTIONBAR_HEIGHT so the spinning loading
		// icon has room while the refresh runs.
		if (listView.getHeaderHeight() < HEADER_HEIGHT + ACTIONBAR_HEIGHT) {
			listView.setHeaderViewHeight(HEADER_HEIGHT
					+ ACTIONBAR_HEIGHT);
		}
		this.loadingMore = false;
		this.loadingIcon.setVisibility(View.VISIBLE);
		AnimationDrawable loadingAnimation = (AnimationDrawable) this.loadingIcon
				.getDrawable();
		loadingAnimation.start();
		userParam.setSinceId("");
		requestUserInfo(false);
	}

	@Override
	public void onLoadMore() {
		// When no next page exists, a toast is shown and the refresh state is closed. Otherwise
		// loadingMore is set even if a request is already running.
		if (userParam != null && userParam.isHasNextPage()) {
			loadingMore = true;
			if(!requesting) requestUserInfo(true);
		} else {
			ToastUtils.showShortTextToast("没有更多了");
			stopRefresh();
		}
	}

	/**
	 * Builds a minimal user from the known name and id, so the header can still show when no user
	 * was loaded; it does nothing once user is set.
	 */
	public void loadFallbackUser() {
		// 无法加载到user的情况构造一个最简陋的显示
		if (user == null) {
			JsonUser u = new JsonUser();
			u.setName(userName);
			u.setId(userId);
			u.setVerified("");
			u.cover_image_phone = "";
			bindUser(u);
		}
	}

	@Override
	public void hideLoading() {
		// 去除转圈
		this.loadingIcon.setVisibility(View.GONE);
	}

	public void readTabIntent() {
		// Reads the pending intent for the profile tab once and clears it, so it is not applied
		// again. An empty uid falls back to the logged-in account.
		Intent i = FeedUpdateController.getPendingIntent("tab_profile");
		if (i != null) {
			Uri u = i.getData();
			if (u != null) {
				String uid = u.getQueryParameter("uid");
				userId = TextUtils.isEmpty(uid) ? CameraApplication.accountManager
						.getUid() : uid;
				FeedUpdateController.putPendingIntent(
						"tab_profile", null);
			}
		}
	}

	/**
	 * Casts loadingIcon's drawable without a null check, so the icon must hold an
	 * AnimationDrawable before this runs.
	 */
	public void stopRefresh() {
		listView.onRefreshComplete();
		AnimationDrawable loadingAnimation = (AnimationDrawable) this.loadingIcon
				.getDrawable();
		loadingAnimation.stop();
		this.loadingIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// The right button opens the action dialog on another user's profile, but only once that
		// user is loaded. On one's own profile it clears the new dot and opens settings.
		switch (view.getId()) {
		case R.id.actionbar_right_btn:
			if (!isSelf()) {
				if (user != null) {
					ActionDialog actionDialog = new ActionDialog(this);
					String[] menuItems;
					// The second item reads unblock or block according to user.isBlocking(), and
					// BlockDialogListener receives the dialog so it can act on the chosen item.
					menuItems = new String[] {
							getString(R.string.value_profile_check_wb),
							getString(user.isBlocking() ? R.string.value_profile_unblock
									: R.string.value_profile_block),
					};
					actionDialog
							.setItems(menuItems,
									new int[] {
											ContextCompat
													.getColor(this,
															R.color.color_actionbar_title),
											ContextCompat
													.getColor(
															this,
															R.color.color_common_text_red_fa4b19), });
					actionDialog.setCancelColor(
							ContextCompat.getColor(this,
									R.color.color_actionbar_title));
					actionDialog.setOnItemClickListener(new BlockDialogListener(
							this, actionDialog));
					actionDialog.show();
				}
			} else {
				if (SettingsHelper.isShowNewDot(this)
						&& SettingsHelper.isNewDotEnabled(this)) {
					SettingsHelper.setShowNewDot(this, false);
					actionBar.setRightNewDot(0);
				}
				startActivity(new Intent(this, SettingsActivity.class));
			}
			break;
		case R.id.actionbar_left_btn:
			finish();
			break;

		case R.id.textview_count_follow:
			UserListActivity.start(this, null,
					UserListActivity.UserListType.FOLLOWS, null, userId);
			break;
		case R.id.textview_count_pic:
			// Scrolls to the content only when the tab 2/3 adapter holds items.
			if(otherAdapter != null && otherAdapter.getCount() > 0) {
				stickyHelper.scrollToContent();
			}
			break;
		case R.id.textview_count_fans:
			UserListActivity.start(this, null,
					UserListActivity.UserListType.FANS, null, userId);
			break;
		}
	}

	@Override
	public void onClickUpdate() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers for events first, sets the layout before injection so views exist, and reads
		// the intent before initViews, which depends on mode, user and userId.
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);

		setContentView(R.layout.profile_layout);
		Injector.get(this, this).inject();

		readIntent(getIntent());
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from EventBus, matching the register call in onCreate.
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AccountManagerEvent event) {
		if (!isSelf()){
			finish();
			MainTabActivity.start(this, MainTabActivity.MainTab.PROFILE);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DeleteStatusEvent event) {

		if (event == null)
			return;

		// Events without a deleted feed id are ignored.
		String deleteStatusId = event.sDeleteFeedId;
		if (TextUtils.isEmpty(deleteStatusId)) return;

		if (profileData != null
				&& profileData.getList() != null
				&& profileData.getList().size() > 0) {

			// Only the first feed whose status id matches is found. The loop breaks before
			// removing it, so the list is not changed while being iterated.
			Object itemRemove = null;
				for (Object item : profileData.getList()) {
					JsonFeed feedParent = null;
					if (item instanceof JsonFeed) {
						feedParent = (JsonFeed) item;
						if (deleteStatusId.equals(feedParent.getStatus().getId())) {
							itemRemove = item;
							break;
						}
					}
				}

				if (itemRemove != null){
					profileData.getList().remove(itemRemove);
				}
		}

		// If items remain, both adapters are refilled from the same list. An emptied list triggers
		// a reload one second later when online, or an error view when offline.
		if (profileData != null
				&& profileData.getList() != null
				&& profileData.getList().size() > 0) {

			feedAdapter.setList(profileData.getList());
			listAdapter.clear();
			listAdapter.addAll(profileData.getList());
		} else {
			if (com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(this))
				handler.postDelayed(new DeleteRefreshTask(this), 1000L);
			else
				listView.showErrorView(
						getString(R.string.network_connect_fail),
						R.drawable.connection_icon_failed);
		}
		refreshCurrentTab();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PublishStatusEvent event) {
		// Reloads one second after a publish when online; offline, the event is dropped.
		if ( com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(this) )
			handler.postDelayed(new PublishRefreshTask(this), 1000L);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In normal mode the back key is consumed and handed to ActivityUtils.handleExit instead
		// of finishing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mode == MODE_NORMAL) {
			ActivityUtils.handleExit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_USER_ID, userId);
		outState.putString(KEY_USER_NAME, userName);
		if (user != null) {
			outState.putSerializable(KEY_USER, user);
		}
		outState.putInt(KEY_MODE, mode);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwarded to ScrollHelper, which tracks the header position.
		scrollHelper.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrollHelper.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onTabSelected(View tab, int newPosition) {
		// Tabs 2 and 3 share otherAdapter and are not passed to stickyHelper. Every tab change
		// except tab 0 hides the empty-view padding.
		switch (newPosition) {
		case 0:
			listView.setAdapter(feedAdapter);
			feedAdapter.notifyDataSetChanged();
			if (stickyHelper != null) {
				stickyHelper.setCurrentTab(0);
			}
			break;
		case 1:
			listView.setAdapter(listAdapter);
			emptyView.setVisibility(View.GONE);
			if (stickyHelper != null) {
				stickyHelper.setCurrentTab(1);
			}
			break;
		case 2:
			listView.setAdapter(otherAdapter);
			emptyView.setVisibility(View.GONE);
			break;
		case 3:
			listView.setAdapter(otherAdapter);
			emptyView.setVisibility(View.GONE);
			break;
		}
		// Both tab strips are updated so the floating copy and the inline copy show the same
		// selection.
		floatTabView.setSelectedTab(newPosition, false);
		tabView.setSelectedTab(newPosition, false);
	}
}
