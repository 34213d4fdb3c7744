/*
 * Overlay for a small video player that turns each playback state into a set of visible widgets:
 * cover image, start button, loading spinner, duration label and a playing animation loaded from
 * the app's assets. The player side drives it through the VideoController2 methods, mainly
 * setState, setLoading and setTotalTime. A default duration stored by setDefaultTotalTime is shown
 * again each time the state returns to IDLE, and setGifVisible decides whether the START state
 * shows the animation.
 */
package com.sina.weibocamera.ui.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibocamera.R;
import com.sina.weibocamera.utils.Logger;
import com.sina.weibocamera.utils.TimeUtils;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class VideoControllerMini extends RelativeLayout implements VideoController2 {

    private static final String TAG = "VideoControllerMini";

    private ImageView coverView;
    private ImageView startButton;
    private ProgressBar loadingBar;
    private TextView timeText;
    private TextView startText;
    private TextView errorText;
    private VideoPlayer2 player;
    private GifImageView gifView;
    private GifDrawable gifDrawable;

    public VideoControllerMini(Context context) {
        super(context);
        initView(context);
    }

    public VideoControllerMini(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoControllerMini(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.vw_video_controller_mini, this);
        coverView = (ImageView) findViewById(R.id.media_cover);
        loadingBar = (ProgressBar) findViewById(R.id.media_loading);
        startButton = (ImageView) findViewById(R.id.media_start);
        startText = (TextView) findViewById(R.id.media_start_text);
        errorText = (TextView) findViewById(R.id.media_error_text);
        timeText = (TextView) findViewById(R.id.media_time);
        gifView = (GifImageView) findViewById(R.id.media_gif);
        // The layout editor skips loading the asset animation.
        if (!isInEditMode()) {
            loadGif(context);
        }
    }

    private void startGif() {
        // The animation is shown during START only while setGifVisible has not turned it off.
        if (gifVisible) {
            gifView.setVisibility(VISIBLE);
            gifDrawable.start();
        }
    }

    private void loadGif(Context context) {
        try {
            // Decodes playing.gif from the app's assets; on failure only a warning is logged.
            gifDrawable = new GifDrawable(context.getAssets(), "playing.gif");
            gifView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            LogUtil.w(TAG, e.toString());
        }
    }

    private void stopGif() {
        gifView.setVisibility(GONE);
        gifDrawable.pause();
    }

    @Override
    public void reset() {
        // reset is the same as entering IDLE.
        setState(PlaybackStates.PlaybackState.IDLE);
    }

    @Override
    public void setState(PlaybackStates.PlaybackState state) {
        switch (state) {
            case IDLE:
                Logger.d(TAG, "IDLE");
                // IDLE shows cover and start button, and re-applies the stored default duration,
                // since setTotalTime may have replaced or hidden it.
                coverView.setVisibility(VISIBLE);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(GONE);
                errorText.setVisibility(GONE);
                loadingBar.setVisibility(GONE);
                stopGif();
                setDefaultTotalTime(totalTime);
                break;
            case PREPARE:
                Logger.d(TAG, "PREPARE");
                // PREPARE swaps the start button for the spinner while the cover stays up.
                coverView.setVisibility(VISIBLE);
                startButton.setVisibility(GONE);
                startText.setVisibility(GONE);
                errorText.setVisibility(GONE);
                loadingBar.setVisibility(VISIBLE);
                stopGif();
                break;
            case START:
                Logger.d(TAG, "START");
                // START clears every overlay, so only the video and possibly the animation are
                // seen.
                coverView.setVisibility(GONE);
                startButton.setVisibility(GONE);
                startText.setVisibility(GONE);
                errorText.setVisibility(GONE);
                loadingBar.setVisibility(GONE);
                startGif();
                break;
            case PAUSE:
                Logger.d(TAG, "PAUSE");
                // PAUSE shows the start button over the current frame, with the cover hidden.
                coverView.setVisibility(GONE);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(GONE);
                errorText.setVisibility(GONE);
                loadingBar.setVisibility(GONE);
                stopGif();
                break;
            case ERROR:
            case STOP:
            case COMPLETE:
            case RELEASE:
                Logger.d(TAG, "ERROR");
                // These four end states share IDLE's layout but leave the duration label as it is.
                coverView.setVisibility(VISIBLE);
                startButton.setVisibility(VISIBLE);
                startText.setVisibility(GONE);
                errorText.setVisibility(GONE);
                loadingBar.setVisibility(GONE);
                stopGif();
                break;
            default:
                break;
        }
    }

    @Override
    public void setCurrentTime(int currentTime) {
    }

    public void setErrorText(int resId) {
        startText.setText(resId);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            loadingBar.setVisibility(VISIBLE);
        } else {
            loadingBar.setVisibility(GONE);
        }
    }

    @Override
    public void setPlayer(VideoPlayer2 player) {
        this.player = player;
    }

    @Override
    public void setProgress(int progress) {

    }

    @Override
    public void setSecondaryProgress(int secondaryProgress) {

    }

    @Override
    public void setTotalTime(int totalTime) {
        // Zero or a negative value hides the label; the value is shown but not stored, unlike in
        // setDefaultTotalTime.
        if (totalTime > 0) {
           timeText.setText(TimeUtils.formatTime(totalTime));
            setTimeVisibility(VISIBLE);
        } else {
            setTimeVisibility(GONE);
        }
    }

    /**
     * Default duration re-shown on IDLE; 0 keeps the label hidden.
     */
    private int totalTime = 0;

    public void setDefaultTotalTime(int totalTime) {
        this.totalTime = totalTime;
        if (totalTime > 0) {
            timeText.setText(TimeUtils.formatTime(totalTime));
            setTimeVisibility(VISIBLE);
        } else {
            setTimeVisibility(GONE);
        }
    }

    public void setCoverScaleType(ImageView.ScaleType scaleType) {

    }

    private boolean gifVisible = true;

    public void setGifVisible(boolean visible) {
        // Stored for later START states and applied to the view at once.
        gifVisible = visible;
        if (gifView != null) {
            gifView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public void setPlayButtonWidth(int width) {
        // Button and spinner get the same square size, e.g. 48 px gives both 48x48, so the spinner
        // takes the button's place exactly.
        ViewGroup.LayoutParams params = startButton.getLayoutParams();
        params.width = width;
        params.height = width;
        startButton.setLayoutParams(params);
        ViewGroup.LayoutParams params2 = loadingBar.getLayoutParams();
        params2.width = width;
        params2.height = width;
        loadingBar.setLayoutParams(params2);
    }

    public TextView getTimeText() {
        return timeText;
    }

    public void setTimeVisibility(int visibility) {
        timeText.setVisibility(visibility);
    }

}
