/*
 * Lets the user search for music by keyword and shows the results in a paged list whose rows can
 * preview songs. Typing only resets the list, cursor and playback. A search runs when the
 * keyboard's search or enter action fires, when the error view is tapped, or when the list asks
 * for more. Each request carries the current query and cursor; the reply is applied only if both
 * are still unchanged, and the returned cursor is then stored for the next page. One
 * MusicPlayController is shared by every row, it is paused and released with the screen, and a
 * CutMusicInfoEvent closes the screen.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicList;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.KeyboardUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchMusicActivity extends BaseActivity implements OnLoadMoreListener {
    @BindView(R.id.search_content)
    EditText mSearchView;
    @BindView(R.id.cancel)
    TextView mCancel;
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.delete)
    ImageView mDelete;
    @BindView(R.id.error_view)
    ErrorView mEmptyView;

    private String mSearchContent;
    /**
     * "-1" is the cursor sent for the first page; every fresh search resets it to this value
     * before requesting.
     */
    private String mNextCursor = "-1";
    private BaseRecyclerCommonAdapter<Music> mAdapter;
    private MusicPlayController mPlayController;
    /**
     * Read from the launching intent and passed on to each row and to the play screen.
     */
    private boolean mIsFromCamera;

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_search);
        // Binding must happen before initView, which registers listeners on these views.
        ButterKnife.bind(this);
        mIsFromCamera = getIntent().getBooleanExtra("key_is_from_camera", false);
        initView();
        EventBusUtils.registerSafely(this);
    }

    @Override
    public String getPageId() {
        return "30000217";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the preview from playing while the screen is not in front.
        mPlayController.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player and unregisters from the event bus that onCreate registered with.
        mPlayController.release();
        EventBusUtils.unregisterSafely(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        mCancel.setOnClickListener((View v) -> {
            finish();
        });
        mDelete.setOnClickListener((View v) -> {
            // The text is cleared directly; the text watcher then resets the list and hides this
            // button.
            mSearchContent = "";
            mSearchView.setText("");
        });
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the current loading, empty or error state.
                mEmptyView.setState(ErrorView.STATE_NONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing only resets paging, results and playback. No request is sent until a
                // search action, so old results never stay next to a changed query.
                mNextCursor = "-1";
                mAdapter.clear();
                mPlayController.stop();
                // The query is trimmed, so whitespace-only text counts as empty and hides the
                // delete button.
                mSearchContent = mSearchView.getText().toString().trim();
                if (!TextUtils.isEmpty(mSearchContent)) {
                    mDelete.setVisibility(View.VISIBLE);
                } else {
                    mDelete.setVisibility(View.GONE);
                }
            }
        });
        mSearchView.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            boolean handled = false;
            // IME_NULL covers the enter key, which reports no action id.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                // A new search always starts from the first page with an empty list.
                mNextCursor = "-1";
                mAdapter.clear();
                mPlayController.stop();
                doSearch();
                handled = true;
            }
            return handled;
        });
        mPlayController = new MusicPlayController();
        // Every row gets the same controller, which tracks the current row so it can reset that
        // row's icons when another song starts.
        mAdapter = new BaseRecyclerCommonAdapter<Music>(mRecyclerView) {
            @Override
            public AdapterItem<Music> createItem(final Object type) {
                return new MusicItem(SearchMusicActivity.this, mPlayController, mIsFromCamera);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ListItemDecoration(new ColorDrawable(0xFF17171b), 2));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener((view, position, itemView) -> {
            // Positions at or beyond the size of the data list are ignored, so only rows backed by
            // a Music open the play screen.
            if (position < mAdapter.getList().size()) {
                Music music = mAdapter.getItem(position);
                Intent intent = new Intent(SearchMusicActivity.this, MusicPlayActivity.class);
                intent.putExtra("key_music", music);
                intent.putExtra("key_is_from_camera", mIsFromCamera);
                startActivity(intent);
            }
        });
        mRecyclerView.setOnTouchListener((View v, MotionEvent event) -> {
            KeyboardUtils.hideSoftInput(this);
            // Returning false lets the list still handle the touch for scrolling and clicks.
            return false;
        });
        mEmptyView.setOnClickListener((View v) -> {
            // Tapping the error view retries with the current query and cursor.
            doSearch();
        });
        KeyboardUtils.showSoftInput(mSearchView);
    }

    private void doSearch() {
        KeyboardUtils.hideSoftInput(this);
        // When offline, an empty list shows the error view. A list that already has data just ends
        // its load-more state, so the rows stay visible.
        if (!NetworkUtils.isConnected(this)) {
            if (mAdapter.isEmpty()) {
                mEmptyView.setState(ErrorView.STATE_ERROR);
            } else {
                mAdapter.setLoadMoreComplete();
            }
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        // Nothing is sent for an empty query.
        if (TextUtils.isEmpty(mSearchContent)) {
            ToastUtils.showToast(R.string.value_input_search_empty);
            return;
        }

        if (mAdapter.isEmpty()) {
            mEmptyView.setState(ErrorView.STATE_LOADING);
        }
        // The query and cursor are captured now so the reply can be checked against them when it
        // returns.
        final String query = mSearchContent;
        final String cursor = mNextCursor;
        MusicApi.getInstance().searchMusic(query, cursor, 20)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<JsonMusicList>(this) {

                    @Override
                    protected void onSuccess(JsonMusicList data) {
                        // Example: a search for "a" returns after the user has typed "ab";
                        // mSearchContent is now "ab", so the stale page is dropped. A duplicate
                        // load-more reply with an older cursor is dropped the same way, since the
                        // stored cursor has already moved on.
                        if (TextUtils.equals(query, mSearchContent) && TextUtils.equals(cursor, mNextCursor)) {
                            updateView(data);
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // Failures go through updateView with null, which shows the error view
                        // only when nothing is listed.
                        updateView(null);
                        return super.showError(e);
                    }
                });
    }

    private void updateView(JsonMusicList list) {
        if (list != null) {
            // The returned cursor is stored for the next load-more request.
            mNextCursor = list.cursor;
            // An empty adapter means this is the first page, so the list is replaced; later pages
            // are appended.
            if (mAdapter.isEmpty()) {
                mAdapter.setList(list.musics);
            } else {
                mAdapter.addList(list.musics);
                mAdapter.setLoadMoreComplete();
            }
            if (!mAdapter.isEmpty()) {
                mEmptyView.setState(ErrorView.STATE_NONE);
            } else {
                mEmptyView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.value_no_data_result);
            }
            // Load more stays on only while the response reports more results.
            mAdapter.setLoadMoreEnable(list.hasMore());
        } else if (mAdapter.isEmpty()) {
            mEmptyView.setState(ErrorView.STATE_ERROR);
        } else {
            mAdapter.setLoadMoreComplete();
        }
    }

    @Override
    public void onLoadMore() {
        // Fetches the next page with the stored cursor.
        doSearch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CutMusicInfoEvent event) {
        finish();
    }
}
