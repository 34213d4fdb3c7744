/*
 * Renders one song row and drives its two buttons. bindItem fills in the cover, name, artists and
 * duration, and rebuilds the row's play state from the shared MusicPlayController on every bind,
 * because the same views are reused for different songs. The play button either pauses the current
 * song or asks the controller to play this one, with callbacks that switch the icon. The use
 * button gets the song file from the cache or by download, then posts a CutMusicInfoEvent carrying
 * the song, its file path and the camera flag.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.network.async.Downloader;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.loading.MaterialLoadingView;

public class MusicItem implements AdapterItem<Music> {
    @BindView(R.id.cover)
    ImageView mCoverImage;
    @BindView(R.id.play)
    ImageView mPlayButton;
    @BindView(R.id.loading)
    MaterialLoadingView mLoadingView;
    @BindView(R.id.song_name)
    TextView mSongNameText;
    @BindView(R.id.singer_name)
    TextView mSingerNameText;
    @BindView(R.id.duration)
    TextView mDurationText;
    @BindView(R.id.use)
    ImageView mUseButton;

    private Music music;
    private BaseActivity activity;
    private MusicPlayController playController;
    /**
     * One downloader per row, reused by every call to useMusic.
     */
    private Downloader downloader;

    /**
     * Set while a use request is in progress, so repeated taps on the use button start only one
     * download.
     */
    private boolean isDownloading;
    private boolean isFromCamera;

    public MusicItem(BaseActivity activity, MusicPlayController playController, boolean isFromCamera) {
        this.activity = activity;
        this.playController = playController;
        this.isFromCamera = isFromCamera;

        initDownloader();
    }

    private void initDownloader() {
        // Built with the application instance rather than the activity. Cached files are reused,
        // and callbacks run on the UI thread, which the dialog and toast calls in useMusic need.
        downloader = new Downloader(BaseApplication.instance);
        downloader.setUseCache(true);
        downloader.setCallbackOnUiThread(true);
    }

    public Music getMusic() {
        return music;
    }

    void expandUseButton() {
        // Animates the use button's right margin from 12 to -60 dp over 200 ms, converting each
        // step to pixels. At density 3 it goes from 36 px to -180 px.
        ValueAnimator animator = ValueAnimator.ofInt(12, -60);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUseButton.getLayoutParams();
            params.rightMargin = Math.round(value * mUseButton.getContext().getResources().getDisplayMetrics().density);
            mUseButton.requestLayout();
        });
        animator.setDuration(200);
        animator.start();
    }

    private void collapseUseButton() {
        // The reverse of expandUseButton: the right margin goes from -60 dp back to 12 dp, the
        // value bindItem gives the current song's row.
        ValueAnimator animator = ValueAnimator.ofInt(-60, 12);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUseButton.getLayoutParams();
            params.rightMargin = Math.round(value * mUseButton.getContext().getResources().getDisplayMetrics().density);
            mUseButton.requestLayout();
        });
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_music;
    }

    @Override
    public void bindView(View root, ItemCreator<Music> creator) {
        // Binds the row's views to the fields. This must run before bindItem, which uses all of
        // them.
        ButterKnife.bind(this, root);
    }

    void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.INVISIBLE);
    }

    void showPauseIcon() {
        mLoadingView.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);
        mPlayButton.setImageResource(R.drawable.selector_small_music_pause_state);
    }

    void showPlayIcon() {
        mLoadingView.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);
        mPlayButton.setImageResource(R.drawable.selector_small_music_play_state);
    }

    @Override
    public void bindItem(Music music, int position) {
        this.music = music;
        // A null song leaves the row's views and listeners as the previous bind set them.
        if (music != null) {
            com.garlavik.library.image.ImageLoader2.load(music.photo).mode(com.garlavik.library.image.ImageLoader2.MODE_CIRCLE).placeholder(R.drawable.music_cover_img_default).into(mCoverImage);
            // Only the row of the controller's current song reads the controller's state. State 2
            // shows the spinner, state 3 picks the icon from isPlaying, and any other state shows
            // the pause icon.
            if (playController.isCurrent(music)) {
                switch (playController.getState()) {
                    case 2: {
                        showLoading();
                        break;
                    }
                    case 3: {
                        if (playController.isPlaying()) {
                            showPlayIcon();
                        } else {
                            showPauseIcon();
                        }
                        break;
                    }
                    default: {
                        showPauseIcon();
                    }
                }
                // The current song's row puts the use button at a 12 dp right margin and every
                // other row at -60 dp. The margin is set directly, without animation, so reused
                // rows show the right position at once.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUseButton.getLayoutParams();
                params.rightMargin = Math.round(12 * mUseButton.getContext().getResources().getDisplayMetrics().density);
                mUseButton.requestLayout();
            } else {
                showPauseIcon();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUseButton.getLayoutParams();
                params.rightMargin = Math.round(-60 * mUseButton.getContext().getResources().getDisplayMetrics().density);
                mUseButton.requestLayout();
            }
            // Listeners are replaced on every bind so that they refer to the song now shown in
            // this row.
            mPlayButton.setOnClickListener(v -> {
                if (playController.isCurrent(music) && playController.isPlaying()) {
                    playController.pause();
                    showPauseIcon();
                } else {
                    // Only switching to a different song animates the use button to the 12 dp
                    // margin; restarting the current song leaves it where it is.
                    if (!playController.isCurrent(music)) {
                        collapseUseButton();
                    }
                    showLoading();
                    // This row is passed to the controller, along with callbacks that switch the
                    // icon when playback starts or stops.
                    playController.play(music, this, new MusicPlayController.PlayCallback() {
                        @Override
                        public void onStarted() {
                            showPlayIcon();
                        }

                        @Override
                        public void onStopped() {
                            showPauseIcon();
                        }
                    });
                    DataCollectionManager.onEvent("10000599", "1106");
                }
            });
            mUseButton.setOnClickListener(v -> {
                useMusic(music);
                DataCollectionManager.onEvent("10000599", "1112");
            });
            StringBuilder artist = new StringBuilder();
            // Each artist is followed by a space, so ["A", "B"] becomes "A B ". A null or empty
            // list gives an empty line.
            if (music.artist != null && !music.artist.isEmpty()) {
                for (String s : music.artist) {
                    artist.append(s).append(" ");
                }
            }
            mSingerNameText.setText(artist.toString());
            mSongNameText.setText(music.name);
            // The duration is multiplied by 1000 before formatting, so 215 becomes 215000.
            mDurationText.setText(ListUtils.formatDuration(music.duration * 1000));
        }
    }

    private void useMusic(Music music) {
        // Taps made while a request is in progress do nothing.
        if (!isDownloading) {
            isDownloading = true;
            // A cached file is used at once. The flag is cleared before posting so the row accepts
            // later taps.
            if (music.haveCache()) {
                isDownloading = false;
                CutMusicInfoEvent event = new CutMusicInfoEvent();
                event.mMusic = music;
                event.mCutMusicPath = music.getFinalPath();
                event.mIsFromCamera = isFromCamera;
                EventBusUtils.postEvent(event);
            } else if (NetworkUtils.isNetworkAvailable(BaseApplication.instance)) {
                activity.showProgressDialog(activity.getString(R.string.music_downloading));
                // Every callback dismisses the progress dialog and clears the flag. Status 2 posts
                // the event, status 3 shows the failure toast, and any other status does neither.
                downloader.download(music, (url, status) -> {
                    activity.dismissProgressDialog();
                    isDownloading = false;
                    if (status == 2) {
                        CutMusicInfoEvent event = new CutMusicInfoEvent();
                        event.mMusic = music;
                        event.mCutMusicPath = music.getFinalPath();
                        event.mIsFromCamera = isFromCamera;
                        EventBusUtils.postEvent(event);
                    } else if (status == 3) {
                        ToastUtils.showToast(R.string.music_download_failed);
                    }
                });
            } else {
                // Without a network connection the same failure toast is shown and nothing is
                // downloaded.
                isDownloading = false;
                ToastUtils.showToast(R.string.music_download_failed);
            }
        }
    }
}
