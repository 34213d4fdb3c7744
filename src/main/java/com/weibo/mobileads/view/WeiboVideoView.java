/*
 * Plays a muted video on a SurfaceView and answers MediaController's playback queries. Two states
 * are kept: playerState is where the MediaPlayer actually is, and targetState is what the caller
 * last asked for, so a start() or seekTo() made before the player is ready is remembered and
 * applied later. openVideo needs both a URI and a live surface, so setVideoSource and
 * surfaceCreated both call it. It prepares asynchronously, and playback begins in onPrepared or
 * surfaceChanged once the target is playing and the surface matches the video size. Destroying the
 * surface releases the player and clears the target.
 */
package com.weibo.mobileads.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.MediaController;
import android.widget.VideoView;

import com.weibo.mobileads.model.AdSize;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class WeiboVideoView extends SurfaceView implements MediaController.MediaPlayerControl {
  /**
   * Requested size in pixels that onMeasure offers as the default; it stays 0 until a constructor
   * or setAdSize sets it.
   */
  private int	mRequestedWidth = 0;
  private int mRequestedHeight = 0;
  private Context context;
  /**
   * Logs under VideoView's simple name, not this class's.
   */
  private String logTag = VideoView.class.getSimpleName();
  private static final int STATE_ERROR = -1;
  private static final int STATE_IDLE = 0;
  private static final int STATE_PREPARING = 1;
  private static final int STATE_PREPARED = 2;
  private static final int STATE_PLAYING = 3;
  private static final int STATE_PAUSED = 4;
  private static final int STATE_PLAYBACK_COMPLETED = 5;

  /**
   * Actual player state. It only reaches PREPARED or later after onPrepared, which is what
   * isInPlaybackState tests.
   */
  private int playerState = STATE_IDLE;
  /**
   * Requested state. start() and pause() set it even when the player cannot act yet, so onPrepared
   * and surfaceChanged know whether to start.
   */
  private int targetState = STATE_IDLE;
  /**
   * The three capability flags stay false until the first onPrepared sets them all true, and
   * nothing here sets them back.
   */
  private boolean pausable;
  private boolean seekForwardAllowed;
  private boolean seekBackwardAllowed;
  private SurfaceHolder surfaceHolder = null;
  private MediaPlayer mediaPlayer = null;
  /**
   * 0 means no session yet. Once known, it is given to each new player, so players opened later
   * share the session.
   */
  private int audioSessionId;
  private int videoWidth;
  private int videoHeight;
  /**
   * Last size reported by surfaceChanged, compared with the video size before starting.
   */
  private int surfaceWidth;
  private int surfaceHeight;
  private MediaController mediaController;
  private MediaPlayer.OnCompletionListener completionListener;
  private MediaPlayer.OnPreparedListener preparedListener;
  private int bufferPercentage;
  /**
   * Seek asked for before the player could seek, applied in onPrepared or surfaceChanged. 0 means
   * none, so seekTo(0) while not ready just clears a pending seek.
   */
  private int pendingSeekPosition;
  private MediaPlayer.OnErrorListener errorListener;
  private MediaPlayer.OnInfoListener infoListener;
  private Map<String, String> headers;
  private Vector<Pair<InputStream, MediaFormat>> pendingTracks;
  private Uri videoUri;

  MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
      // Reads the size from the player instead of the arguments. setFixedSize is skipped while
      // either side is 0, for example for audio-only content.
      videoWidth = player.getVideoWidth();
      videoHeight = player.getVideoHeight();
      if (videoWidth != 0 && videoHeight != 0) {
        getHolder().setFixedSize(videoWidth, videoHeight);
        requestLayout();
      }
    }
  };

  MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(MediaPlayer player) {
      playerState = STATE_PREPARED;
      WeiboVideoView.this.pausable = WeiboVideoView.this.seekBackwardAllowed =
          WeiboVideoView.this.seekForwardAllowed = true;
      if (preparedListener != null) {
        preparedListener.onPrepared(mediaPlayer);
      }
      if (mediaController != null) {
        mediaController.setEnabled(true);
      }
      videoWidth = player.getVideoWidth();
      videoHeight = player.getVideoHeight();
      // The pending seek is applied before the start check, so playback begins at the requested
      // position.
      int seekPosition = WeiboVideoView.this.pendingSeekPosition;
      if (seekPosition != 0) {
        WeiboVideoView.this.seekTo(seekPosition);
      }

      // Starts only if the surface already has the video's size. Otherwise setFixedSize resizes
      // the surface, and surfaceChanged starts playback once the sizes agree. For a 640x360 video
      // on a 1080x608 surface, start waits for surfaceChanged with 640x360.
      if (videoWidth != 0 && videoHeight != 0) {
        getHolder().setFixedSize(videoWidth, videoHeight);
        if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
          if (WeiboVideoView.this.targetState == STATE_PLAYING) {
            WeiboVideoView.this.start();
            if (WeiboVideoView.this.mediaController != null) {
              WeiboVideoView.this.mediaController.show();
            }
          } else if (!WeiboVideoView.this.isPlaying()
              && (seekPosition != 0 || WeiboVideoView.this.getCurrentPosition() > 0)) {
            if (WeiboVideoView.this.mediaController != null) {
              WeiboVideoView.this.mediaController.show(0);
            }
          }
        }
      } else if (WeiboVideoView.this.targetState == STATE_PLAYING) {
        WeiboVideoView.this.start();
      }

    }
  };

  private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer player) {
      // Both states are set to completed, so surfaceChanged will not restart playback on its own.
      playerState = STATE_PLAYBACK_COMPLETED;
      targetState = STATE_PLAYBACK_COMPLETED;
      if (mediaController != null) {
        mediaController.hide();
      }
      if (completionListener != null) {
        completionListener.onCompletion(mediaPlayer);
      }
    }
  };

  private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {
    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
      if (infoListener != null) {
        infoListener.onInfo(player, what, extra);
      }
      // Returning true marks every info event as handled, whatever the caller's listener returned.
      return true;
    }
  };

  private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
      Log.d(logTag, "Error: " + what + "," + extra);
      playerState = STATE_ERROR;
      targetState = STATE_ERROR;

      if (mediaController != null) {
        mediaController.hide();
      }

      if (errorListener != null) {
        if (errorListener.onError(mediaPlayer, what, extra)) {
        }
      }
      // Returning true tells MediaPlayer the error was handled, so it does not go on to call the
      // completion listener.
      return true;
    }
  };

  private MediaPlayer.OnBufferingUpdateListener internalBufferingListener =
      new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer player, int percent) {
          bufferPercentage = percent;
        }
      };

  SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      surfaceWidth = width;
      surfaceHeight = height;
      // Starts only when the caller wants playback and the new surface size equals the video size;
      // any other change just records the size.
      boolean isValidState = targetState == STATE_PLAYING;
      boolean hasValidSize = (videoWidth == width && videoHeight == height);
      if (mediaPlayer != null && isValidState && hasValidSize) {
        if (pendingSeekPosition != 0) {
          WeiboVideoView.this.seekTo(pendingSeekPosition);
        }
        WeiboVideoView.this.start();
      }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      // The holder is stored before openVideo because openVideo returns early while it is null.
      surfaceHolder = holder;
      openVideo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      surfaceHolder = null;
      if (mediaController != null)
        mediaController.hide();
      // Clears the target too, so after the surface comes back the video is prepared again but
      // does not play until start() is called.
      releasePlayer(true);
    }
  };

  public WeiboVideoView(Context context, int width, int height) {
    super(context);
    this.context = context;
    initVideoView();
    mRequestedWidth = width;
    // A width of -1 means the full screen width. The height is stored as given.
    if (mRequestedWidth == -1) {
      mRequestedWidth = getScreenWidth();
    }
    mRequestedHeight = height;
  }

  public WeiboVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initVideoView();
  }

  /**
   * 根据广告尺寸自动适配布局
   */
  public void setAdSize(AdSize size) {
    // Stores the ad size, converted from dp to pixels, as the requested size and measures again.
    mRequestedWidth = size.getWidthInPixels(context);
    mRequestedHeight = size.getHeightInPixels(context);
    requestLayout();
  }

  private int getScreenWidth() {
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    return wm.getDefaultDisplay().getWidth();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // getDefaultSize uses the requested size only when the parent leaves the size unspecified.
    // Under AT_MOST or EXACTLY it takes the spec's size, so a requested 600 under EXACTLY 720
    // measures 720.
    setMeasuredDimension(getDefaultSize(mRequestedWidth, widthMeasureSpec),
        getDefaultSize(mRequestedHeight, heightMeasureSpec));
  }

  @Override
  public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(event);
    // Reports itself to accessibility services as a VideoView.
    event.setClassName(VideoView.class.getName());
  }

  @Override
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setClassName(VideoView.class.getName());
  }

  private void initVideoView() {
    videoWidth = 0;
    videoHeight = 0;
    getHolder().addCallback(surfaceCallback);
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    setFocusable(true);
    setFocusableInTouchMode(true);
    // Takes focus so key events reach onKeyDown.
    requestFocus();
    pendingTracks = new Vector<Pair<InputStream, MediaFormat>>();
    playerState = STATE_IDLE;
    targetState = STATE_IDLE;
  }

  public void setVideoURI(Uri uri) {
    setVideoSource(uri, (Map<String, String>) null);
  }

  public void setVideoSource(Uri uri, Map<String, String> headers) {
    this.videoUri = uri;
    this.headers = headers;
    // A new source drops any seek queued for the old one. If the surface does not exist yet,
    // openVideo returns and surfaceCreated opens the video later.
    pendingSeekPosition = 0;
    openVideo();
    requestLayout();
    invalidate();
  }


  private void openVideo() {
    if ((videoUri == null) || (surfaceHolder == null))
      return;

    // false keeps the target, so a start() made before the surface existed still takes effect
    // after preparing.
    releasePlayer(false);
    try {
      mediaPlayer = new MediaPlayer();
      getContext();
      if (audioSessionId != 0) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
          mediaPlayer.setAudioSessionId(audioSessionId);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        audioSessionId = mediaPlayer.getAudioSessionId();
      }
      mediaPlayer.setOnPreparedListener(internalPreparedListener);
      mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
      mediaPlayer.setOnCompletionListener(internalCompletionListener);
      mediaPlayer.setOnErrorListener(internalErrorListener);
      mediaPlayer.setOnInfoListener(internalInfoListener);
      mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
      bufferPercentage = 0;
      // Request headers can only be passed from Ice Cream Sandwich on; older versions open the URI
      // without them.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        mediaPlayer.setDataSource(context, videoUri, headers);
      else
        mediaPlayer.setDataSource(context, videoUri);
      mediaPlayer.setDisplay(surfaceHolder);
      // Both channels are set to 0, so the video always plays muted.
      mediaPlayer.setVolume(0.0F, 0.0F);
      mediaPlayer.setScreenOnWhilePlaying(true);
      // Preparation finishes later in internalPreparedListener; until then playerState is
      // PREPARING and the control methods only record targets.
      mediaPlayer.prepareAsync();
      Iterator<Pair<InputStream, MediaFormat>> iterator = pendingTracks.iterator();
      while (iterator.hasNext()) {
        Pair<InputStream, MediaFormat> pair = iterator.next();
      }
      playerState = STATE_PREPARING;
      updateMediaController();
    } catch (IOException ioe) {
      Log.w(logTag, "Unable to open content: " + videoUri, ioe);
      playerState = STATE_ERROR;
      targetState = STATE_ERROR;
      internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    } catch (IllegalArgumentException iae) {
      Log.w(logTag, "Unable to open content: " + videoUri, iae);
      playerState = STATE_ERROR;
      targetState = STATE_ERROR;
      internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    } finally {
      // Pending tracks are dropped whether opening succeeded or failed.
      pendingTracks.clear();
    }
  }

  public void setMediaController(MediaController mediaController) {
    if (this.mediaController != null) {
      this.mediaController.hide();
    }
    this.mediaController = mediaController;
    updateMediaController();
  }

  private void updateMediaController() {
    // Does nothing until both a player and a controller exist, so openVideo calls it again after
    // creating the player.
    if (this.mediaPlayer != null && this.mediaController != null) {
      this.mediaController.setMediaPlayer(this);
      // The controller anchors to the parent when the parent is a View, otherwise to this view.
      View anchorView = (this.getParent() instanceof View) ? (View) this.getParent() : this;
      this.mediaController.setAnchorView(anchorView);
      // The controller stays disabled until the player is prepared; onPrepared enables it.
      this.mediaController.setEnabled(this.isInPlaybackState());
    }
  }

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
    this.preparedListener = preparedListener;
  }

  public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
    this.completionListener = completionListener;
  }

  public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
    this.errorListener = errorListener;
  }

  public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener) {
    this.infoListener = infoListener;
  }

  private void releasePlayer(boolean clearTargetState) {
    // Does nothing when there is no player, so calling it twice is harmless.
    if (this.mediaPlayer != null) {
      this.mediaPlayer.reset();
      this.mediaPlayer.release();
      this.mediaPlayer = null;
      this.pendingTracks.clear();
      this.playerState = STATE_IDLE;
      if (clearTargetState)
        this.targetState = STATE_IDLE;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if ((isInPlaybackState()) && (this.mediaController != null))
      toggleMediaControllerVisibility();
    // Returns false even after toggling the controller, so the touch is not consumed.
    return false;
  }

  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    if ((isInPlaybackState()) && (this.mediaController != null))
      toggleMediaControllerVisibility();
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean isInPlaybackState = isInPlaybackState();
    // Back, volume, menu and call keys never touch the controller and go straight to the
    // superclass.
    boolean shouldShowController =
        isInPlaybackState && keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
            && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE
            && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CALL
            && keyCode != KeyEvent.KEYCODE_ENDCALL;
    if (isInPlaybackState && shouldShowController && mediaController != null) {
      // Headset hook and play/pause toggle playback: pausing shows the controller, resuming hides
      // it.
      if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
          || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
        if (mediaPlayer.isPlaying()) {
          pause();
          mediaController.show();
        } else {
          start();
          mediaController.hide();
        }
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
        if (!mediaPlayer.isPlaying()) {
          start();
          mediaController.hide();
        }
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
          || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
        if (mediaPlayer.isPlaying()) {
          pause();
          mediaController.show();
        }
        return true;
      } else {
        // Any other key only toggles the controller, then still falls through to the superclass.
        toggleMediaControllerVisibility();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  private void toggleMediaControllerVisibility() {
    if (mediaController.isShowing()) {
      mediaController.hide();
    } else {
      mediaController.show();
    }
  }

  @Override
  public void start() {
    // Before the player is prepared, only the target is set; onPrepared or surfaceChanged then
    // starts playback.
    if (isInPlaybackState()) {
      mediaPlayer.start();
      playerState = STATE_PLAYING;
    }
    targetState = STATE_PLAYING;
  }

  @Override
  public void pause() {
    // Pauses only a player that is actually playing, but records the paused target in every case.
    if ((isInPlaybackState()) && (this.mediaPlayer.isPlaying())) {
      this.mediaPlayer.pause();
      this.playerState = STATE_PAUSED;
    }
    this.targetState = STATE_PAUSED;
  }


  @Override
  public int getDuration() {
    // Returns -1 while no duration is known.
    return isInPlaybackState() ? this.mediaPlayer.getDuration() : -1;
  }

  @Override
  public int getCurrentPosition() {
    return isInPlaybackState() ? this.mediaPlayer.getCurrentPosition() : 0;
  }

  @Override
  public void seekTo(int position) {
    // Seeks now when the player is ready and clears any queued seek; otherwise it queues the
    // position.
    if (isInPlaybackState()) {
      this.mediaPlayer.seekTo(position);
      this.pendingSeekPosition = 0;
    } else {
      this.pendingSeekPosition = position;
    }
  }

  @Override
  public boolean isPlaying() {
    return (isInPlaybackState()) && (this.mediaPlayer.isPlaying());
  }

  @Override
  public int getBufferPercentage() {
    if (this.mediaPlayer != null)
      return this.bufferPercentage;
    return 0;
  }

  /**
   * True in PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a live player.
   */
  private boolean isInPlaybackState() {
    return this.mediaPlayer != null
        && this.playerState != STATE_ERROR
        && this.playerState != STATE_IDLE
        && this.playerState != STATE_PREPARING;
  }

  @Override
  public boolean canPause() {
    return this.pausable;
  }

  @Override
  public boolean canSeekBackward() {
    return this.seekBackwardAllowed;
  }

  @Override
  public boolean canSeekForward() {
    return this.seekForwardAllowed;
  }

  @Override
  public int getAudioSessionId() {
    // With no session yet, a throwaway player is created just to read an id, which openVideo then
    // reuses.
    if (this.audioSessionId == 0) {
      MediaPlayer mediaPlayer = new MediaPlayer();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        this.audioSessionId = mediaPlayer.getAudioSessionId();
      mediaPlayer.release();
    }
    return this.audioSessionId;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
  }
}
