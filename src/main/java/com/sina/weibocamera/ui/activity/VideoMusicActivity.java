/*
 * Full-screen list of music tracks from the MusicManager singleton, where selecting an entry plays
 * it through a private MediaPlayer. The list first shows whatever the manager already holds, then
 * reloads through musicListener, which swaps in the fresh list or, on failure, leaves the empty
 * view with its retry button. Download state and progress broadcasts carrying a JsonMusic are
 * forwarded to the adapter. The right action bar button returns the selected track, if any, as the
 * KEY_MUSIC_SELECT extra with RESULT_OK, and the same extra in the launching intent preselects a
 * track.
 */
package com.sina.weibocamera.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.MusicManager;
import com.sina.weibocamera.model.json.JsonMusic;
import com.sina.weibocamera.ui.adapter.VideoMusicAdapter;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.io.Serializable;

public class VideoMusicActivity extends BaseActivity {

    @BindView({R.id.live_music_actionbar})
    ActionBar mTopBar;
    @BindView({R.id.live_music_list})
    RecyclerView mMusicList;
    @BindView({R.id.empty_view})
    NoDataBackgroundView mEmptyView;
    private VideoMusicAdapter adapter;
    private MediaPlayer player;

    // Forwards download state and progress of music items to the adapter
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable obj = intent.getSerializableExtra("extra_object");
            // Broadcasts about any other kind of download object are ignored.
            if (!(obj instanceof JsonMusic)) return;

            if ("action_down_object_state_changed".equals(intent.getAction())) {
                // When the state extra is missing, -1 is passed on to the adapter.
                int state = intent.getIntExtra("extra_state", -1);
                adapter.notifyItemState((JsonMusic) obj, state);
            } else if ("action_down_object_progress_updated".equals(intent.getAction())) {
                // Progress arrives as a long and is narrowed to int for the adapter.
                int progress = (int) intent.getLongExtra("extra_progress", 0);
                adapter.notifyItemProgress((JsonMusic) obj, progress);
            }
        }
    };

    private MusicManager.MusicLoadListener musicListener = new MusicManager.MusicLoadListener() {
        @Override
        public void onLoadSuccess() {
            adapter.setList(MusicManager.getInstance().getMusicList());
            // The empty view is told whether any data exists, so a list of zero items still shows
            // the no-data state.
            mEmptyView.setHasData(MusicManager.getInstance().getMusicList().size() != 0);
            mMusicList.setVisibility(View.VISIBLE);
            if (!NetworkUtils.isWifiConnected(VideoMusicActivity.this)) {
                ToastUtils.showShortTextToast(R.string.live_music_not_wifi);
            }
        }

        @Override
        public void onLoadFailed() {
            // A failure hides the list only when nothing was loaded before, so earlier results
            // stay visible.
            if (MusicManager.getInstance().getMusicList().size() == 0) {
                mMusicList.setVisibility(View.INVISIBLE);
            }
            mEmptyView.setHasData((MusicManager.getInstance().getMusicList().size() != 0));
        }
    };

    private void setupViews() {
        player = new MediaPlayer();
        adapter = new VideoMusicAdapter(this, mMusicList);
        adapter.addList(MusicManager.getInstance().getMusicList());
        adapter.setOnItemClickListener(new VideoMusicAdapter.MusicClickListener() {
            @Override
            public void onMusicClick(JsonMusic music) {
            }

            @Override
            public void onMusicSelected(JsonMusic music) {
                try {
                    // Reset returns the player to idle so a new data source can be set; a null
                    // selection therefore just stops the current track.
                    player.reset();
                    if (music != null) {
                        player.setDataSource(music.getFinalPath());
                        player.prepare();
                        player.start();
                    }
                } catch (Exception e) {
                    // An error while setting the source or preparing is only printed, and the
                    // track does not play.
                    e.printStackTrace();
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMusicList.setLayoutManager(layoutManager);
        mMusicList.setAdapter(adapter);
        mMusicList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each row gets a 1-pixel bottom offset, which leaves a thin gap between rows.
                outRect.set(0, 0, 0, 1);
            }
        });
        mEmptyView.setFailText(getResources().getString(R.string.network_connect_fail),
                getResources().getString(R.string.click_retry));

        // With no list held yet, the loading state stays up until musicListener reports back.
        if (MusicManager.getInstance().getMusicList().size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.showLoading();
        }

        mEmptyView.setButtonLisetner(new NoDataBackgroundView.RetryButtonListener() {
            @Override
            public void onRetryClick() {
                mEmptyView.showLoading();
                MusicManager.getInstance().loadMusic(musicListener);
            }
        });
    }

    private void restoreSelectedMusic() {
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("KEY_MUSIC_SELECT") != null) {
            JsonMusic music = (JsonMusic) intent.getSerializableExtra("KEY_MUSIC_SELECT");
            adapter.setSelectedMusic(music);
        }
    }

    public void onActionBarLeftButtonClick(View view) {
        finish();
    }

    /**
     * Without a selection the result is still RESULT_OK but carries no KEY_MUSIC_SELECT extra.
     */
    public void onActionBarRightButtonClick(View view) {
        Intent selected = new Intent();
        JsonMusic music = adapter.getSelectedMusic();
        if (music != null) {
            selected.putExtra("KEY_MUSIC_SELECT", music);
        }
        setResult(Activity.RESULT_OK, selected);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, since a window feature must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_music);
        ButterKnife.bind(this);
        setupViews();

        // Needs the adapter that setupViews has just created.
        restoreSelectedMusic();
        MusicManager.getInstance().loadMusic(musicListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_down_object_progress_updated");
        intentFilter.addAction("action_down_object_state_changed");
        registerReceiver(musicReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending load is cancelled and the receiver removed before the player is stopped and
        // released.
        MusicManager.getInstance().cancel();
        unregisterReceiver(musicReceiver);
        player.stop();
        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pause can throw when the player is not playing a prepared track, for example before any
        // track was selected, so the error is only printed.
        try {
            player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
