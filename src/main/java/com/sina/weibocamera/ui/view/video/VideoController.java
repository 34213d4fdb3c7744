/*
 * Control overlay inflated over a VideoPlayer; it turns each PlaybackState it receives into
 * visibility of the thumb, start button, error text and loading animation, plus seek-bar and
 * keep-screen-on changes. Taps on the start button or the mask go back to the player. The mask
 * tells single from double taps with a delayed runnable, and dispatchTouchEvent supplies the tap
 * position for the double-tap listener.
 */
package com.sina.weibocamera.ui.view.video;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibocamera.R;

/**
 * 布局中需要包含以下 id 才能正常使用：
 * - 媒体播放开始按钮 R.id.media_start
 */

public class VideoController extends RelativeLayout implements View.OnClickListener, PlaybackView {
    /**
     * Set through setPlayer, which VideoPlayer.setController calls. onClick uses it without a null
     * check, so it must be set before the start button is tapped.
     */
    private VideoPlayer player;
    private View contentView;
    public ImageView startButton;
    public TextView startText;
    public SeekBar seekBar;
    public View mask;
    public ImageView thumb;
    public LottieAnimationView loadingView;
    private OnDoubleClickListener doubleClickListener;
    /**
     * Snapshot of player.isCached() taken on IDLE, INITIALIZED or END, read on PREPARING to decide
     * whether the loading animation shows.
     */
    private boolean cached;

    /**
     * Counts mask taps within one double-tap window and goes back to 0 after either outcome.
     */
    private int clickCount = 0;
    /**
     * Position of the latest ACTION_UP, in this view's coordinates.
     */
    private PointF lastTouch = new PointF();

    /**
     * Runs only if no second tap arrives within doubleTapTimeout. A playing video goes through
     * onPlayerClick, which pauses it; any other state goes through play().
     */
    private Runnable singleTapRunnable = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
            if (player != null) {
                if (player.isPlaying()) {
                    player.onPlayerClick();
                } else {
                    player.play();
                }
            }
        }
    };

    /**
     * Delay in milliseconds before a lone tap counts as a single tap.
     */
    private int doubleTapTimeout = 400;

    public VideoController(Context context) {
        super(context);
        initView(context);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout must contain every id looked up here, not only media_start; cacheLoadingView is
     * used straight away.
     */
    protected void initView(Context context) {
        contentView = inflate(context, R.layout.vw_video_controller, this);
        startButton = (ImageView) findViewById(R.id.media_start);
        startText = (TextView) findViewById(R.id.media_start_text);
        seekBar = (SeekBar) findViewById(R.id.media_seekbar);
        thumb = (ImageView) findViewById(R.id.thumb);
        loadingView = (LottieAnimationView) findViewById(R.id.media_loading);
        mask = findViewById(R.id.mask);
        cacheLoadingView = (ImageView) findViewById(R.id.video_cache_loading);
        cacheLoadingView.setVisibility(View.GONE);
        resetSeekBar();
        startButton.setOnClickListener(this);
        thumb.setOnClickListener(this);
        // No change listener is attached, so dragging the bar never seeks the player.
        seekBar.setOnSeekBarChangeListener(null);

        // Example: the first tap sets clickCount to 1 and schedules singleTapRunnable 400 ms
        // later. A second tap inside that window cancels it, reports a double click at lastTouch
        // and resets the count to 0.
        mask.setOnClickListener(v -> {
            removeCallbacks(singleTapRunnable);

            clickCount++;

            if (clickCount == 2) {
                clickCount = 0;

                if (null != doubleClickListener) {
                    doubleClickListener.onDoubleClick(lastTouch.x, lastTouch.y);
                }

            } else {
                postDelayed(singleTapRunnable, doubleTapTimeout);
            }
        });
    }

    @Override
    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    /**
     * Keep-screen-on is switched on only for PREPARING and STARTED.
     */
    @Override
    public void onStateChanged(PlaybackState state) {
        switch (state) {
            case INITIALIZED:
            case IDLE:
            case END:
                thumb.setVisibility(View.VISIBLE);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                contentView.setKeepScreenOn(false);
                cacheLoadingView.setVisibility(GONE);

                if (null != player && player.isCached()) {
                    cached = true;
                } else {
                    cached = false;
                }
                break;
            case PREPARING:
                resetSeekBar();
                thumb.setVisibility(View.VISIBLE);
                startButton.setVisibility(GONE);
                startText.setVisibility(GONE);

                // A cached source shows no loading animation during preparation.
                if (cached) {
                    loadingView.setVisibility(GONE);
                } else {
                    cacheLoadingView.setVisibility(GONE);
                    loadingView.setVisibility(VISIBLE);
                }
                contentView.setKeepScreenOn(true);
                break;
            // The thumb is left as it is; VideoPlayer hides it through hideCover when rendering
            // starts.
            case STARTED:
                // Keeping the screen on
                startButton.setVisibility(GONE);
                startText.setVisibility(GONE);

                loadingView.setVisibility(GONE);
                contentView.setKeepScreenOn(true);
                break;
            case PAUSED:
                thumb.setVisibility(GONE);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                cacheLoadingView.setVisibility(GONE);

                contentView.setKeepScreenOn(false);
                break;
            case STOPPED:
                resetSeekBar();
                thumb.setVisibility(GONE);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                cacheLoadingView.setVisibility(GONE);
                seekBar.setEnabled(true);
                contentView.setKeepScreenOn(false);
                break;
            // This is the only state that shows startText, whose message comes from setErrorText.
            case ERROR:
                thumb.setVisibility(View.VISIBLE);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                cacheLoadingView.setVisibility(GONE);
                seekBar.setEnabled(false);
                contentView.setKeepScreenOn(false);
                break;
            case COMPLETED:
                thumb.setVisibility(View.VISIBLE);
                seekBar.setProgress(100);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                cacheLoadingView.setVisibility(GONE);
                seekBar.setEnabled(false);
                contentView.setKeepScreenOn(false);
                break;
            case PREPARED:
                contentView.setKeepScreenOn(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void setProgress(int value) {
        seekBar.setProgress(value);
    }

    /**
     * VideoPlayer.onCompletion calls this, so after a non-live video ends the overlay goes back to
     * the thumb and start button.
     */
    @Override
    public void reset() {
        resetSeekBar();
        onStateChanged(PlaybackState.IDLE);
    }

    @Override
    public void hideCover() {
        // INVISIBLE keeps the thumb's layout space, unlike GONE.
        thumb.setVisibility(View.INVISIBLE);
    }

    public ImageView getCoverView() {
        return thumb;
    }

    /**
     * Records the tap position before children see the event, so the mask's click listener, which
     * fires on that same up event, reads the current tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouch.set(event.getX(), event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only media_start sets redo; the thumb shares this listener, but its taps do nothing here.
     */
    @Override
    public void onClick(View v) {
        boolean redo = false;
        switch (v.getId()) {
            case R.id.media_start:
                redo = true;
            default:
                break;
        }

        if (redo) {
            // Taps while PREPARING, PREPARED or STOPPED are ignored, so repeated taps cannot
            // restart preparation.
            switch (player.getState()) {
                case INITIALIZED:
                case IDLE:
                case END:
                case PAUSED:
                case ERROR:
                case COMPLETED:
                    player.play();
                    break;
                case STARTED:
                    player.onPlayerClick();
                    break;
                case PREPARING:
                case PREPARED:
                case STOPPED:
                default:
                    break;
            }
        }
    }

    /**
     * Checks the cache on every call instead of the cached snapshot; playAnimation is skipped
     * while the animation is running, so it does not restart.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            if (null != player && player.isCached()) {
                loadingView.setVisibility(GONE);
            } else {
                cacheLoadingView.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                if (!loadingView.isAnimating()) {
                    loadingView.playAnimation();
                }
            }
        } else {
            loadingView.setVisibility(GONE);
        }
    }

    protected void resetSeekBar() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    public void setErrorText(int resId) {
        startText.setText(resId);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    /**
     * Set to GONE at init and by every state branch that touches it.
     */
    public ImageView cacheLoadingView;

    /**
     * Coordinates are relative to the VideoController.
     */
    public interface OnDoubleClickListener {
        void onDoubleClick(float x, float y);
    }
}
