/*
 * Shows a paged list of users in one of three modes: the fans of a user, the users a user follows,
 * or the users who liked a status. The two launch helpers put the mode and an id into intent
 * extras, and onCreate reads them, builds the adapter, sets the title and starts the first load. A
 * refresh resets mCursor and replaces the list, while load-more reuses the cursor saved from the
 * last response and appends. Each successful request updates the cursor, the load-more switch and
 * the error view. A failed request, or a missing network, goes through showError.
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseRecycleActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.response.UserListResponse;

/**
 * User list of fans, follows or likes
 */
public class UserListActivity extends BaseRecycleActivity {

    /**
     * Mode values stored under KEY_TYPE. They select the API call, the title and the page id.
     */
    public static final int TYPE_FANS = 0;
    public static final int TYPE_FOLLOWS = 1;
    public static final int TYPE_LIKE = 2;

    private static final String KEY_TYPE = "key_type";
    private static final String KEY_UID = "key_uid";
    private static final String KEY_STATUS_ID = "key_status_id";

    /**
     * Paging cursor sent with every request. onRefresh puts it back to "-1" and each non-null
     * response replaces it, so onLoadMore continues from the last page received.
     */
    private String mCursor = "-1";

    private int mType;
    private String mUid;
    private String mStatusId;

    private BaseRecyclerCommonAdapter<User> mAdapter;

    /**
     * Sets only the type and uid. Like mode needs a status id, which only launchLike supplies.
     */
    public static void launch(Context context, int type, String uid) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_UID, uid);
        context.startActivity(intent);
    }

    /**
     * 喜欢当前文章的用户
     */
    public static void launchLike(Context context, String statusId) {
        // KEY_UID is left unset, so mUid stays null in like mode, which reads only mStatusId.
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_LIKE);
        intent.putExtra(KEY_STATUS_ID, statusId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView and onRefresh, because both branch on mType and the requests
        // read mUid and mStatusId.
        dealIntent(getIntent());
        initView();

        // Tapping the error view retries with a full refresh.
        mErrorView.setOnClickListener(v -> onRefresh());
        // 不让界面一直常亮
        mRecyclerView.setKeepScreenOn(false);
        onRefresh();
    }

    @Override
    public String getPageId() {
        // Any mode outside the three constants gives a null page id.
        String pageId = null;
        switch (mType) {
            case TYPE_FANS:
                pageId = "30000209";
                break;
            case TYPE_FOLLOWS:
                pageId = "30000208";
                break;
            case TYPE_LIKE:
                pageId = "30000210";
                break;
            default:
                break;
        }
        return pageId;
    }

    private void dealIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing type defaults to TYPE_FANS. If there are no extras at all, mType keeps
                // its default of 0, which is also TYPE_FANS.
                mType = extras.getInt(KEY_TYPE, TYPE_FANS);
                mUid = extras.getString(KEY_UID);
                mStatusId = extras.getString(KEY_STATUS_ID);
            }
        }
    }

    private void initView() {

        mAdapter = new BaseRecyclerCommonAdapter<User>(mRecyclerView) {

            @Override
            public AdapterItem<User> createItem(Object type) {
                // Every row uses UserItem, whatever the view type.
                return new UserItem(UserListActivity.this);
            }
        };

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // Load-more stays off until a response reports hasMore.
        mAdapter.setLoadMoreEnable(false);
        switch (mType) {
            case TYPE_FANS:
                setTitle(R.string.value_title_fans);
                break;
            case TYPE_FOLLOWS:
                setTitle(R.string.value_title_follows);
                break;
            case TYPE_LIKE:
                setTitle(R.string.like);
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        if (checkNetWork()) {
            // The error view is cleared only when rows already exist, so an empty list keeps its
            // current state while the spinner runs.
            if (!mAdapter.isEmpty()) {
                mErrorView.setState(ErrorView.STATE_NONE);
            }
            mRefreshLayout.setRefreshing(true);
            // Resetting the cursor makes the request start from the top. The false flag then makes
            // the result replace the list instead of being appended.
            mCursor = "-1";
            switch (mType) {
                case TYPE_FANS:
                    getFollowersList(false);
                    break;
                case TYPE_FOLLOWS:
                    getFriendsList(false);
                    break;
                case TYPE_LIKE:
                    getLikeList(false);
                    break;
                default:
                    break;
            }
        } else {
            showError();
        }
    }

    @Override
    public void onLoadMore() {
        // mCursor is not touched here, so the request continues from the cursor the last response
        // left.
        if (checkNetWork()) {
            switch (mType) {
                case TYPE_FANS:
                    getFollowersList(true);
                    break;
                case TYPE_FOLLOWS:
                    getFriendsList(true);
                    break;
                case TYPE_LIKE:
                    getLikeList(true);
                    break;
                default:
                    break;

            }
        } else {
            showError();
        }
    }

    /**
     * 获取用户关注列表
     */
    private void getFriendsList(final boolean loadMore) {
        // Asks for 40 users per page for the user in mUid, starting at mCursor.
        ApiProvider.getService().getFriends(NumberUtil2.parseLong(mUid).longValue(), mCursor, 40)
                .compose(SchedulerTransformers.ioToMain()).subscribe(new HttpResultSubscriber<UserListResponse>(UserListActivity.this) {
            @Override
            public void onSuccess(UserListResponse userListResponse) {
                // When logged out, both follow flags are cleared on every returned user before the
                // list is shown. An empty or null user list is skipped.
                if (!UserSession.isLoggedIn()) {
                    if (userListResponse != null && userListResponse.users != null
                            && userListResponse.users.size() > 0) {
                        for (User user : userListResponse.users) {
                            //修改为默认状态为没有关注
                            user.setFollowingMe(false);
                            user.setFollowing(false);
                        }
                    }
                }

                mRefreshLayout.setRefreshing(false);
                // Load-more completion is signalled even for a null response, so the footer never
                // stays in its loading state.
                mAdapter.setLoadMoreComplete();
                if (userListResponse != null) {
                    // A null response keeps the old cursor and leaves the list unchanged.
                    mCursor = userListResponse.cursor;
                    // hasMore decides whether scrolling to the end may call onLoadMore again.
                    mAdapter.setLoadMoreEnable(userListResponse.hasMore());
                    if (!loadMore) {
                        mAdapter.setList(userListResponse.users);
                    } else {
                        mAdapter.addList(userListResponse.users);
                    }
                }
                // Emptiness is checked on the adapter after merging, so a load-more page with no
                // users keeps the existing rows and clears the error view.
                if (mAdapter.isEmpty()) {
                    mErrorView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.follows_no_data);
                } else {
                    mErrorView.setState(ErrorView.STATE_NONE);
                }
            }

            @Override
            protected boolean showError(ApiException e) {
                // Resets the spinners and error view first, then returns whatever the base
                // subscriber's handling returns.
                UserListActivity.this.showError();
                return super.showError(e);
            }
        });
    }

    /**
     * 获取用户粉丝列表
     */
    private void getFollowersList(final boolean loadMore) {
        // Same flow as getFriendsList, but it stops the spinners before clearing the follow flags
        // and uses the fans empty message.
        ApiProvider.getService().getFollowers(NumberUtil2.parseLong(mUid).longValue(), mCursor, 40)
                .compose(SchedulerTransformers.ioToMain()).subscribe(new HttpResultSubscriber<UserListResponse>(UserListActivity.this) {
            @Override
            protected void onSuccess(UserListResponse userListResponse) {
                mRefreshLayout.setRefreshing(false);
                mAdapter.setLoadMoreComplete();
                //未登录的时候，不显示关注状态
                if (!UserSession.isLoggedIn()) {
                    if (userListResponse != null && userListResponse.users != null
                            && userListResponse.users.size() > 0) {
                        for (User user : userListResponse.users) {
                            user.setFollowingMe(false);
                            user.setFollowing(false);
                        }
                    }
                }
                if (userListResponse != null) {
                    mCursor = userListResponse.cursor;
                    mAdapter.setLoadMoreEnable(userListResponse.hasMore());
                    if (!loadMore) {
                        mAdapter.setList(userListResponse.users);
                    } else {
                        mAdapter.addList(userListResponse.users);
                    }
                }

                if (mAdapter.isEmpty()) {
                    mErrorView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.fans_no_data);
                } else {
                    mErrorView.setState(ErrorView.STATE_NONE);
                }
            }

            @Override
            protected boolean showError(ApiException e) {
                UserListActivity.this.showError();
                return super.showError(e);
            }
        });
    }

    /**
     * 获取喜欢列表
     */
    private void getLikeList(final boolean loadMore) {
        // Items come from the response's likes field, and the logged-out flag reset walks the same
        // field.
        ApiProvider.getService().getLikeUsers(NumberUtil2.parseLong(mStatusId).longValue(), mCursor, 40)
                .compose(SchedulerTransformers.ioToMain()).subscribe(new HttpResultSubscriber<UserListResponse>(UserListActivity.this) {
            @Override
            protected void onSuccess(UserListResponse userListResponse) {
                // Stops both indicators before processing, as in the fans request.
                mRefreshLayout.setRefreshing(false);
                mAdapter.setLoadMoreComplete();
                if (!UserSession.isLoggedIn()) {
                    if (userListResponse != null && userListResponse.likes != null
                            && userListResponse.likes.size() > 0) {
                        for (User user : userListResponse.likes) {
                            //修改为默认状态为没有关注
                            user.setFollowingMe(false);
                            user.setFollowing(false);
                        }
                    }
                }
                if (userListResponse != null) {
                    // The cursor is taken from the response itself, as in the other two requests.
                    mCursor = userListResponse.cursor;
                    mAdapter.setLoadMoreEnable(userListResponse.hasMore());
                    if (!loadMore) {
                        mAdapter.setList(userListResponse.likes);
                    } else {
                        mAdapter.addList(userListResponse.likes);
                    }
                }
                if (mAdapter.isEmpty()) {
                    mErrorView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.follows_no_data);
                } else {
                    mErrorView.setState(ErrorView.STATE_NONE);
                }
            }

            @Override
            protected boolean showError(ApiException e) {
                UserListActivity.this.showError();
                return super.showError(e);
            }
        });
    }

    /**
     * Shared failure path for no network and for request errors. It stops both indicators, and it
     * shows the error state only over an empty list, so rows already loaded stay visible after a
     * failed load-more.
     */
    private void showError() {
        mRefreshLayout.setRefreshing(false);
        mAdapter.setLoadMoreComplete();
        if (mAdapter.isEmpty()) {
            mErrorView.setState(ErrorView.STATE_ERROR);
        } else {
            mErrorView.setState(ErrorView.STATE_NONE);
        }
    }

}
