/*
 * Overlay for story video playback that shows the cover, start button, error text and loading
 * animation according to the player's state. Taps on its left and right areas become previous and
 * next requests. Touches on those areas also detect a long press after 300 ms and report its
 * release to the touch listener. The player, supplied through setPlayer, is consulted only when
 * the start button is clicked, and progress updates go straight to an optional progress listener.
 */
package com.sina.weibocamera.ui.view.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.ui.view.video.PlaybackState;
import com.sina.weibocamera.ui.view.video.PlaybackView;
import com.sina.weibocamera.ui.view.video.VideoPlayer;

public class StoryVideoController extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, PlaybackView {
    public ImageView startButton;
    public TextView startText;
    public ImageView thumb;
    public View mask;
    public View preView;
    public View nextView;
    public ErrorView emptyView;
    public LottieAnimationView loadingView;
    /**
     * Set by setPlayer; while it is null, start-button clicks do nothing.
     */
    private VideoPlayer player;
    private View rootView;

    /**
     * True from the moment the long-press delay fires until the touch ends or is cancelled; it
     * decides whether lifting the finger counts as a release or a tap.
     */
    private boolean isLongPressed = false;
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isLongPressed = true;
            // touchListener is called without a null check here and in onTouch, so it must be set
            // before the pre and next areas receive touches.
            touchListener.onLongPress();
        }
    };
    /**
     * Touch-down position, compared with later positions to tell taps from drags.
     */
    private float downX;
    private float downY;
    private TouchControllerListener touchListener;
    private ProgressListener progressListener;

    public interface ProgressListener {
        void updateProgress(int progress);
    }

    public void setIProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface TouchControllerListener {
        public void onPrevious();

        public void onNext();

        public void onLongPress();

        public void onLongPressRelease();
    }

    public void setITouchControllerListener(TouchControllerListener touchListener) {
        this.touchListener = touchListener;
    }

    public StoryVideoController(Context context) {
        super(context);
        initView(context);
    }

    public StoryVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StoryVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        // The layout is inflated into this view, and rootView is the view that keep-screen-on is
        // set on.
        rootView = inflate(context, R.layout.vw_story_controller, this);
        startButton = (ImageView) findViewById(R.id.media_start);
        startText = (TextView) findViewById(R.id.media_start_text);
        thumb = (ImageView) findViewById(R.id.thumb);
        loadingView = (LottieAnimationView) findViewById(R.id.media_loading);
        mask = findViewById(R.id.mask);
        preView = findViewById(R.id.pre);
        nextView = findViewById(R.id.next);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setBackgroundResource(R.drawable.video_default_bg);
        emptyView.setMessage(R.string.story_invalid);

        startButton.setOnClickListener(this);
        preView.setOnTouchListener(this);
        nextView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any pending long-press is cleared first so only one timer is scheduled per
                // touch.
                removeCallbacks(longPressRunnable);
                downX = event.getX();
                downY = event.getY();
                postDelayed(longPressRunnable, 300);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // A drag of more than 400 px on either axis before the long press fires cancels
                // it; once it has fired, movement no longer matters.
                if (!isLongPressed && (Math.abs(moveX - downX) > 400 || Math.abs(moveY - downY) > 400)) {
                    removeCallbacks(longPressRunnable);
                    isLongPressed = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                if (isLongPressed) {
                    isLongPressed = false;
                    touchListener.onLongPressRelease();
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                removeCallbacks(longPressRunnable);
                if (isLongPressed) {
                    isLongPressed = false;
                    touchListener.onLongPressRelease();
                } else {
                    // A release more than 400 px from the down point counts as a drag and triggers
                    // nothing; otherwise the touched area's id picks previous or next.
                    if (Math.abs(upX - downX) > 400 || Math.abs(upY - downY) > 400) {
                    } else {
                        switch (v.getId()) {
                            case R.id.pre:
                                touchListener.onPrevious();
                                break;
                            case R.id.next:
                                touchListener.onNext();
                                break;
                        }
                    }
                }
                downX = 0;
                downY = 0;
                break;
        }
        // Every event is consumed so this view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onStateChanged(PlaybackState mediaState) {
        switch (mediaState) {
            // Idle, initialized and end show the cover and the start button and let the screen
            // turn off.
            case IDLE:
            case INITIALIZED:
            case END:
                thumb.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                startText.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                rootView.setKeepScreenOn(false);
                break;
            case PREPARING:
                thumb.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
                startText.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                rootView.setKeepScreenOn(true);
                break;
            // Started leaves the cover as it is; hideCover is what removes it.
            case STARTED:
                startButton.setVisibility(View.GONE);
                startText.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                rootView.setKeepScreenOn(true);
                break;
            case PAUSED:
                thumb.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                startText.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                rootView.setKeepScreenOn(false);
                break;
            case STOPPED:
                thumb.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                startText.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                rootView.setKeepScreenOn(false);
                break;
            // Only the error state shows the text set by setErrorText.
            case ERROR:
                thumb.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                startText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                rootView.setKeepScreenOn(false);
                break;
            // Completed leaves the keep-screen-on flag as the previous state set it.
            case COMPLETED:
                thumb.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                startText.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows only the cover and hides the start button, unlike reset, which goes through IDLE and
     * shows both.
     */
    public void resetViews() {
        thumb.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
        startText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setProgress(int progress) {
        if (progressListener != null) {
            progressListener.updateProgress(progress);
        }
    }

    @Override
    public void reset() {
        onStateChanged(PlaybackState.IDLE);
    }

    @Override
    public void hideCover() {
        thumb.setVisibility(GONE);
    }

    public ImageView getCoverView() {
        return thumb;
    }

    @Override
    public void onClick(View v) {
        if (R.id.media_start == v.getId() && player != null) {
            // Play is tried only from the listed states; PREPARING, STARTED and STOPPED fall
            // through with no action.
            switch (player.getState()) {
                case IDLE:
                case INITIALIZED:
                case END:
                case PAUSED:
                case ERROR:
                case COMPLETED:
                    // Without a connection, a network-error toast is shown instead of starting
                    // playback.
                    if (NetworkUtils.isConnected(getContext())) {
                        player.play();
                    } else {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    }
                    break;
            }
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            // The animation is started only when it is not already running, so repeated calls
            // leave a running animation alone.
            if (!loadingView.isAnimating()) {
                loadingView.playAnimation();
            }
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void setErrorText(int res) {
        startText.setText(res);
    }
}
