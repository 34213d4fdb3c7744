/*
 * Shows a video as a still cover image with a play button, and plays it on a SurfaceView through a
 * MediaPlayer when the button is tapped or, with auto-play, once the surface exists. The full
 * constructor picks the cover (a decoded image file, or a frame pulled from the video when no
 * cover path is given), sizes the preview frame to the cover's aspect ratio and turns the path
 * into a file URI. Surface callbacks tie playback to the surface: creation may start it and
 * destruction releases the player. Tapping the playing surface stops playback and brings the cover
 * back.
 */
package com.sina.weibocamera.ui.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.activity.camera.view.PreviewFrameLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 视频view
 */
public class VideoView extends FrameLayout implements SurfaceHolder.Callback {
    SurfaceView playSurface;
    ImageView coverImage;
    ImageView playButton;
    PreviewFrameLayout framePreview;

    /**
     * Null after stopPlayback releases it, and also with the attribute constructors; startPlayback
     * creates one whenever it is null.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * Assigned only by the path constructor, which leaves it as a file-scheme URI string for
     * MediaPlayer.
     */
    private String videoUrl;
    private String coverPath;
    /**
     * Read in surfaceCreated; when true, playback starts as soon as the surface is ready.
     */
    private boolean autoPlay = false;
    private int videoWidth;
    private int videoHeight;
    private Context context;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }



    /**
     * Only constructor that sets the video and cover; a given cover path wins over a frame taken
     * from the video.
     */
    public VideoView(final Context context, String path,String cover,int videoWidth,int videoHeight,boolean shouldAutoPlay){
        super(context);
        initView(context);

        mediaPlayer=new MediaPlayer();
        videoUrl=path;
        coverPath=cover;
        autoPlay =shouldAutoPlay;
        Bitmap bm;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        if (TextUtils.isEmpty(coverPath)) {
            bm = extractFrame(videoUrl);
        } else {
            try {
                // Percent-escapes are decoded first, so a cover named a%20b.jpg points to the file
                // a b.jpg on disk; if decoding fails the undecoded path is kept.
                coverPath = URLDecoder.decode(coverPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (coverPath.startsWith("file://")) {
                coverPath = coverPath.substring("file://".length());
            }
            bm = BitmapFactory.decodeFile(coverPath);
        }
        // A null bitmap (unreadable file or failed extraction) leaves the cover empty and the
        // frame's aspect ratio unchanged.
        if (null != bm) {
            coverImage.setImageBitmap(bm);
            // Width over height of the cover, e.g. 1280x720 gives about 1.78, passed along with
            // the video size so the frame can lay itself out.
            float scale = bm.getWidth() * 1.0f / bm.getHeight();
            framePreview.updateAspectRatio(scale, this.videoWidth, this.videoHeight);
        }
        // Must come after extractFrame, which takes the bare path; startPlayback later parses this
        // string as a Uri.
        videoUrl= ImageDownloader.Scheme.FILE.wrap(videoUrl);
    }

    private void initView(Context context) {
        this.context=context;
        View view= LayoutInflater.from(context).inflate(R.layout.view_livephoto,this);
        framePreview= (PreviewFrameLayout) view.findViewById(R.id.frame);
        playSurface=(SurfaceView) view.findViewById(R.id.live_photo_play_view);
        coverImage = (ImageView) view.findViewById(R.id.live_photo_cover);
        playButton = (ImageView) view.findViewById(R.id.play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startPlayback();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        playSurface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlayback();
            }
        });

        surfaceHolder = playSurface.getHolder();
        // Keeps the screen on while the surface is shown.
        surfaceHolder.setKeepScreenOn(true);
        // Registers this view so surface creation and destruction drive auto-play and release.
        surfaceHolder.addCallback(this);
    }



    //获取视频的一帧图片，是一个Bitmap类型
    public Bitmap extractFrame(String videoPath){
        // Returns null when the source cannot be opened or no frame is found; the retriever is
        // released in every case.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(videoPath);
            // With no time argument the retriever picks a representative frame on its own.
            bitmap = retriever.getFrameAtTime();
        } catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch(RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    public void startPlayback() throws IOException{
        // Cover and button stay visible during preparation and are hidden only after the player
        // starts.
        coverImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);

        if (surfaceHolder == null) {
            return;
        }
        if (mediaPlayer == null){
            mediaPlayer=new MediaPlayer();
        }
        // reset returns a reused player to the idle state, the only state in which setDataSource
        // is allowed.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(context, Uri.parse(videoUrl));
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Ignores a prepare callback from a player that stopPlayback has since released
                // and replaced.
                if (player != mediaPlayer) {
                    return;
                }
                mediaPlayer.start();
                // Cover and button disappear 300 ms after start rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coverImage.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.INVISIBLE);
                    }
                },300);

            }
        });
        // On completion the player is kept; a later tap calls startPlayback, which resets and
        // prepares it again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                coverImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
            }
        });
        // Returns at once; playback begins in onPrepared.
        mediaPlayer.prepareAsync();
    }

    /**
     * The player is stopped when it reports playing and is released in any case. The
     * cover and play button are shown either way.
     */
    public void stopPlayback(){
        // Release the player, stopping it first if it is playing
        if(mediaPlayer != null) {
            boolean isPlaying = false;
            try {
                // isPlaying throws IllegalStateException in some player states, such as before a
                // data source is set; that case counts as not playing.
                isPlaying = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
            }
            if(isPlaying) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Dropped so the next startPlayback builds a fresh player.
            mediaPlayer = null;
        }
        coverImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }


    public String getVideoUrl(){
        return videoUrl;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (autoPlay){
            try {
                startPlayback();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player draws on this surface, so it is released when the surface goes away.
        stopPlayback();
    }
}
