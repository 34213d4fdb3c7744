/*
 * Screen for editing a recorded video before publishing: it loads the clip into a FastVideoProcess
 * preview and lets the user pick filters, a template model, an overlay image and background music
 * through three helper panels and a music picker, then exports. Export runs on background threads
 * as a chain: record the filtered video, optionally mix in music with VideoMixer, optionally
 * render the template through TemplateController, then finishProcessing hands the result to the
 * upload screen. Each stage's progress is scaled by progressDivisor into one percentage shown over
 * a touch-blocking mask. loadVideo and onNewIntent rebuild the PublishController video list from
 * the intent, and lifecycle callbacks pause, release and restart the preview and the music player.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.concurrent.task.Task;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.ActionLogger;
import com.sina.weibocamera.controller.ControllerHub;
import com.sina.weibocamera.controller.FilterInfoManager;
import com.sina.weibocamera.controller.MusicManager;
import com.sina.weibocamera.controller.PublishController;
import com.sina.weibocamera.controller.TemplateController;
import com.sina.weibocamera.model.GalleryModel;
import com.sina.weibocamera.model.Video;
import com.sina.weibocamera.model.event.CloseVideoCameraEvent;
import com.sina.weibocamera.model.event.WeiBoEvent;
import com.sina.weibocamera.model.json.JsonModel;
import com.sina.weibocamera.model.json.JsonMusic;
import com.sina.weibocamera.model.json.JsonPublishPhoto;
import com.sina.weibocamera.ui.activity.camera.gallery.GalleryActivity;
import com.sina.weibocamera.ui.activity.camera.view.PreviewFrameLayout;
import com.sina.weibocamera.ui.activity.helper.FilterHelper;
import com.sina.weibocamera.ui.activity.helper.ImageHelper;
import com.sina.weibocamera.ui.activity.helper.ModelHelper;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.PagerSlidingTabStrip;
import com.sina.weibocamera.utils.AppConfig;
import com.sina.weibocamera.utils.FileUtils;
import com.sina.weibocamera.utils.Logger;
import com.sina.weibocamera.utils.MessageScheduler;
import com.sina.weibocamera.utils.TimeUtils;
import com.sina.weibocamera.utils.image.ImageSaver;
import com.sina.weibocamera.utils.video.VideoEventListener;
import com.sina.weibocamera.utils.video.VideoMixer;
import com.sina.weibocamera.utils.speeder.ToastUtils;
import com.weibo.fastimageprocessing.FastImageProcessingView;
import com.weibo.fastimageprocessing.FastVideoProcess;
import com.weibo.fastimageprocessing.input.VideoResourceInput;
import com.weibo.fastimageprocessing.output.VideoFileRecordListener;
import com.weibo.fastimageprocessing.util.STUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoProcessActivity extends BaseActivity {
    @BindView(R.id.recorder_progress_bar)
    ImageView mRecorderProgressBar;
    @BindView(R.id.recorder_progress_percent)
    TextView mRecorderProgressPercent;
    @BindView(R.id.process)
    RelativeLayout mProcess;
    @BindView(R.id.mask)
    View mMask;
    @BindView(R.id.frame)
    PreviewFrameLayout mPreviewFrameLayout;
    @BindView(R.id.model_img)
    ImageView mModelImage;

    @BindView(R.id.live_actionbar)
    ActionBar mTopActionBar;
    @BindView(R.id.live_bottom_tab)
    PagerSlidingTabStrip mBottomTab;
    @BindView(R.id.live_music)
    ImageView mMusicButton;

    /**
     * Endless spinner shown beside the percentage while exporting; built in initViews.
     */
    private Animation loadingAnimation;

    FastVideoProcess videoProcess;
    MediaPlayer mediaPlayer;
    FilterHelper filterHelper;
    ImageHelper imageHelper;
    ModelHelper modelHelper;

    /**
     * selectedMusic is what plays and gets exported; pendingMusic is a snapshot taken when an
     * export records, put back into selectedMusic when the user returns through handleBack.
     */
    JsonMusic selectedMusic, pendingMusic;
    /**
     * Music last chosen in the music picker; template changes fall back to it when the chosen
     * model is not valid.
     */
    private JsonMusic defaultMusic;

    private Task backgroundTask;
    /**
     * Image picked from the gallery for the overlay; loadVideo clears it, and savedImage keeps the
     * one used in the last export.
     */
    GalleryModel pickedImage;

    Video video;
    private String videoPath;

    /**
     * Queue used to defer filter restoring and the state restore after going back, rather than
     * running them inline.
     */
    private MessageScheduler taskRunner = new MessageScheduler();

    /**
     * Read from the FROM extra, 3 when absent; forwarded to the upload screen and checked against
     * 4 in handleBack.
     */
    private int sourceFrom;
    /**
     * All videos being published; the current one sits at currentIndex, which also becomes
     * PublishController's current index.
     */
    private ArrayList<JsonPublishPhoto> photos;
    private int currentIndex = 0;
    private Bundle extras;
    /**
     * Set in onPause so the next onResume or onNewIntent restarts the paused preview exactly once.
     */
    private boolean resumeVideo;

    /**
     * False while the album tab owns the screen or while exporting; onResume restarts music and
     * preview only when it is true.
     */
    private boolean playbackActive = true;

    GalleryModel savedImage = null;
    /**
     * From KEY_IS_FROM_VIDEO_CAMERA; makes back return RESULT_OK and finish instead of going to
     * the upload screen.
     */
    private boolean fromVideoCamera = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because requestWindowFeature must come before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        STUtils stUtils = new STUtils(this);
        stUtils.checkAuthenticated();
        // Registered here and unregistered in onDestroy; a WeiBoEvent delivered on the main thread
        // finishes this screen.
        EventBus.getDefault().register(this);
        mIsGestureBackEnable = false;
        setContentView(R.layout.activity_video_process);
        // Fields must be bound before initViews, which uses the mask, tabs, progress views and
        // music button.
        ButterKnife.bind(this);

        // The video has to be parsed first: initViews hands it to FilterHelper, and loadVideo
        // reads its paths.
        parseIntent(getIntent());
        initViews();
    }

    /**
     * Fills video, photos, currentIndex, extras and sourceFrom from the intent; with no extras
     * every field keeps its default.
     */
    private void parseIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        video = (Video) intent.getSerializableExtra("KEY_VIDEO_CAMERA");
        fromVideoCamera = intent.getBooleanExtra("KEY_IS_FROM_VIDEO_CAMERA", false);

        extras = intent.getExtras();
        if (extras != null) {
            photos = (ArrayList<JsonPublishPhoto>) extras.getSerializable("KEY_VIDEO");
            // A video arriving from the camera is wrapped in a new entry appended to the list, and
            // that entry becomes current; for example, two existing entries give currentIndex 2.
            if (video != null) {
                if (photos == null) {
                    photos = new ArrayList<>();
                }
                JsonPublishPhoto photo = new JsonPublishPhoto();
                photo.setType(2);
                photo.setVideo(video);
                photos.add(photo);
                currentIndex = photos.size() - 1;
            } else {
                // Otherwise the position extra selects an existing entry; an empty list or an
                // out-of-range index leaves video null here.
                currentIndex = intent.getIntExtra("KEY_POSITION", 0);
                if (photos != null && photos.size() > 0 && currentIndex < photos.size()) {
                    video = photos.get(currentIndex).getVideo();
                }
            }
        }

        sourceFrom = intent.getIntExtra("FROM", 3);
    }

    private void initViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        // The processing view from the layout drives all preview rendering and recording through
        // videoProcess, which every helper below shares.
        FastImageProcessingView view = (FastImageProcessingView) findViewById(R.id.processing_view);
        videoProcess = new FastVideoProcess(this, view);
        videoProcess.setIsTouchToShowOriginal(false);

        filterHelper = new FilterHelper(this, videoProcess, video);

        // Consumes every touch, so while the mask is shown during export the controls beneath it
        // cannot be used.
        mMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Two full turns about the view centre per 1200 ms cycle, restarting forever at constant
        // speed.
        loadingAnimation = new RotateAnimation(0, 360 * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setFillAfter(true);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(1200);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setRepeatMode(Animation.RESTART);
        mRecorderProgressBar.setAnimation(loadingAnimation);

        imageHelper = new ImageHelper(this, videoProcess, new ImageHelper.ImageHelperListener() {
            @Override
            public void onPickImage() {
                // Request code 1 is handled in onActivityResult, which stores the chosen image and
                // shows it through imageHelper.
                Intent intent = new Intent(VideoProcessActivity.this, GalleryActivity.class);
                intent.putExtra("KEY_SHOW_CAMERA", false);
                intent.putExtra("FROM", 9);
                intent.putExtra("KEY_SINGLE_IMAGE", pickedImage);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onExport(final Bitmap bitmap, final JsonPublishPhoto photo) {
                // Remembered so that handleBack can restore the image used for this export.
                savedImage = pickedImage;
                if (photo != null && photo.getVideo() != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Output names are made unique with the current time; the recorded,
                            // audio, mixed and template files all go into VIDEO_DIR.
                            final String fileName = FileUtils.VIDEO_DIR + "/" + System.currentTimeMillis() + "_processed.mp4";
                            final String audioPath = FileUtils.VIDEO_DIR + "/" + System.currentTimeMillis() + "_temp.mp3";
                            final String musicPath = (selectedMusic == null ? null : selectedMusic.getFinalPath());

                            final JsonModel model = modelHelper.getSelectedModel();

                            // The source defaults to the video's own path. When the processor
                            // holds a URL, it is resolved to a filesystem path, URL-decoded only
                            // when no file exists at the raw path, and given a file scheme if it
                            // lacks one.
                            String videoUrl  = video.getVideoPath();
                            if (videoProcess.getVideoUrl() != null) {
                                String outPath =
                                        com.sina.weibocamera.utils.io.FileUtils.getRealPath(VideoProcessActivity.this, videoProcess.getVideoUrl());
                                if (!TextUtils.isEmpty(outPath)) {
                                    try {
                                        videoUrl = new File(outPath).exists() ? outPath : URLDecoder.decode(outPath, "UTF-8");
                                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                        // On a decode failure videoUrl keeps the video's own path.
                                        e.printStackTrace();
                                    }
                                    if (!videoUrl.startsWith("file")) {
                                        videoUrl = ImageDownloader.Scheme.FILE.wrap(videoUrl);
                                    }
                                }
                            }

                            // Makes onResume skip restarting playback while rendering. Cleared
                            // again in onNewIntent or when the export fails.
                            processing = true;

                            //处理步骤数，用于分摊进度
                            progressDivisor = 0;
                            // Each active stage adds one: the overlay tool or image, a valid
                            // template, and music. For example, image plus music gives 2, so a
                            // recording at 80% displays 40%.
                            if (videoProcess.isUseTool() || imageHelper.hasImage()) {
                                progressDivisor++;
                            }
                            if (model != null && model.isValid()) {
                                progressDivisor++;
                            }
                            if (selectedMusic != null) {
                                progressDivisor++;
                            }
                            // With no extra stage the divisor stays 1, and recording progress is
                            // shown unchanged.
                            progressDivisor = Math.max(progressDivisor, 1);

                            // The listener's view updates are posted with runOnUiThread, since its
                            // callbacks may arrive on another thread.
                            videoProcess.startRecord(fileName, videoUrl, video.getCoverPath(), audioPath, musicPath, imageHelper.hasImage(),
                                    new VideoFileRecordListener() {
                                        @Override
                                        public void onProgressChanged(final int percent) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The overlay and mask appear on the first progress
                                                    // report rather than when export starts.
                                                    if (mProcess.getVisibility() != View.VISIBLE) {
                                                        mProcess.setVisibility(View.VISIBLE);
                                                        mMask.setVisibility(View.VISIBLE);
                                                    }
                                                    // Integer division, so with a divisor of 3 a
                                                    // recording at 50% shows 16%.
                                                    progress = percent / progressDivisor;
                                                    mRecorderProgressPercent.setText(progress + "%");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onVideoRecorded(final String fileName, final String audioPath) {
                                            Logger.d("VideoProcess", "onVideoRecorded:" + fileName);
                                            // An empty output name is treated as a failed
                                            // recording.
                                            if (TextUtils.isEmpty(fileName)) {
                                                onExportFailed();
                                            } else {
                                                // Snapshot the music and filter state used for this
                                                // export so handleBack can put them back.
                                                pendingMusic = selectedMusic;
                                                filterHelper.saveState();
                                                // A further pass is needed only when there is a
                                                // valid template or recording returned an audio
                                                // path; otherwise the recorded file goes straight to
                                                // finishProcessing.
                                                if ((model != null && model.isValid()) || audioPath != null) {
                                                    //混音或加模板进行渲染
                                                    new Thread() {
                                                        @Override
                                                        public void run() {
                                                            // Audio is mixed first, and the template, if any, is
                                                            // then rendered from the mixed file.
                                                            if (audioPath != null) {
                                                                try {
                                                                    final String filename = FileUtils.VIDEO_DIR + "/" + System.currentTimeMillis() + "_mixed.mp4";
                                                                    VideoMixer.getInstance(VideoProcessActivity.this).mix(fileName, audioPath, filename,
                                                                            new VideoEventListener() {
                                                                                int startProgress = progress;
                                                                                // Mixing can lift progress only up to the end of the
                                                                                // second stage: with divisor 3, 100/3*2 is 66; with
                                                                                // divisor 1 the cap is 100.
                                                                                int maxProgress = Math.min(100 / progressDivisor * 2, 100);
                                                                                int count = 0;

                                                                                @Override
                                                                                public void onFinish(int result) {
                                                                                    if (model != null && model.isValid()) {
                                                                                        composeCover(bitmap, model);
                                                                                        processVideoWithTemplate(filename, model, photo);
                                                                                    } else {
                                                                                        runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                finishProcessing(filename, photo);
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onProgress(String s) {
                                                                                    Log.e("VideoMix", s);
                                                                                    runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if (mProcess.getVisibility() != View.VISIBLE) {
                                                                                                mProcess.setVisibility(View.VISIBLE);
                                                                                                mMask.setVisibility(View.VISIBLE);
                                                                                            }
                                                                                            count++;
                                                                                            // Each progress line adds a third of a step: with
                                                                                            // divisor 3, nine lines raise progress by one point,
                                                                                            // up to maxProgress.
                                                                                            progress = Math.min(startProgress + count / progressDivisor / 3, maxProgress);
                                                                                            mRecorderProgressPercent.setText(progress + "%");
                                                                                        }
                                                                                    });
                                                                                }
                                                                            });
                                                                } catch (IOException e) {
                                                                    // A mixing error ends the export with the failure
                                                                    // toast and hides the overlay.
                                                                    e.printStackTrace();
                                                                    onExportFailed();
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                    onExportFailed();
                                                                }
                                                            } else {
                                                                // No audio path means only a template was chosen, so
                                                                // the recorded file itself is rendered with it.
                                                                composeCover(bitmap, model);
                                                                processVideoWithTemplate(fileName, model, photo);
                                                            }
                                                        }
                                                    }.start();
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finishProcessing(fileName, photo);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                        }
                    }).start();
                } else {
                    // Export produced no video entry, so the overlay is dismissed with a failure
                    // toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortTextToast("视频合成失败");
                            mMask.setVisibility(View.GONE);
                            mProcess.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onPreviewReady() {
            }

            @Override
            public void onPlayMusic() {
                playMusic();
            }

            @Override
            public void onStopMusic() {
                // Pausing and rewinding, rather than releasing, keeps the player for the next
                // playMusic call.
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                }
            }
        });

        modelHelper = new ModelHelper(this, videoProcess, new ModelHelper.ModelHelperListener() {
            @Override
            public void onModelChanged(JsonModel model, JsonModel currentModel, boolean needProcess) {
                applyFilterSettings();
                if (model != null && needProcess) {
                    // With no valid template, music reverts to defaultMusic if there was no
                    // previous template or if the current music is the previous template's own
                    // track, so a track picked separately stays.
                    if (!model.isValid()) {
                        if (currentModel != null) {
                            JsonMusic music = MusicManager.getInstance().getMusic(currentModel.musicId);
                            if (music == selectedMusic) {
                                selectedMusic = defaultMusic;
                            }
                        } else {
                            selectedMusic = defaultMusic;
                        }
                    } else {
                        // A valid template switches to the music registered under its musicId.
                        selectedMusic = MusicManager.getInstance().getMusic(model.musicId);
                    }
                    if (selectedMusic != null) {
                        mMusicButton.setImageResource(R.drawable.selector_video_music_on);
                    } else {
                        mMusicButton.setImageResource(R.drawable.selector_video_music_off);
                    }
                    // Playback restarts from a pause so the new template and music start together.
                    imageHelper.hidePanel();
                    videoProcess.pauseVideo();
                    videoProcess.startVideo();
                    playMusic();
                }
            }
        });

        mMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoProcessActivity.this, VideoMusicActivity.class);
                // The current music goes to the picker under KEY_MUSIC_SELECT; the same key
                // carries the choice back to onActivityResult under request code 2.
                intent.putExtra("KEY_MUSIC_SELECT", selectedMusic);
                startActivityForResult(intent, 2);
                ActionLogger.log(VideoProcessActivity.this, "847");
            }
        });

        // Tab order gives filter index 0, model 1 and album 2, which onResume and the completion
        // listener rely on when they check getCurrentTab.
        mBottomTab.addTab(getString(R.string.live_filter));
        mBottomTab.addTab(getString(R.string.live_model));
        mBottomTab.addTab(getString(R.string.live_album));
        mBottomTab.setTabOnClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position, View tab) {
                // Tabs are told apart by their label text, not position; every branch first clears
                // playbackActive, and only the album branch leaves it false.
                if (tab instanceof TextView) {
                    playbackActive = false;
                    String text = ((TextView) tab).getText().toString();
                    if (getString(R.string.live_album).equals(text)) {
                        filterHelper.hidePanel();
                        imageHelper.showPanel();
                        // The album tab stops video and music entirely and turns off the image
                        // preview's autoplay while the image panel is open.
                        videoProcess.pauseVideo();
                        releasePlayer();
                        imageHelper.setAutoPlay(false);
                        ActionLogger.log(VideoProcessActivity.this, "844");
                    } else if (getString(R.string.live_model).equals(text)) {
                        playbackActive = true;
                        filterHelper.hidePanel();
                        imageHelper.hidePanel();
                        modelHelper.showPanel();
                        videoProcess.pauseVideo();
                        videoProcess.startVideo();
                        playMusic();
                        videoProcess.refreshGroupFilter();
                    } else {
                        playbackActive = true;
                        imageHelper.hidePanel();
                        filterHelper.showPanel();
                        videoProcess.pauseVideo();
                        videoProcess.startVideo();
                        videoProcess.refreshGroupFilter();
                        playMusic();

                        ActionLogger.log(VideoProcessActivity.this, "1124");
                    }
                }
            }
        });
        // Starts on the filter panel; the prepared listener in loadVideo selects tab 0 again once
        // the player is ready.
        imageHelper.hidePanel();
        filterHelper.showPanel();

        // Filter data loads in the background while the video loads.
        startBackgroundTask();
        loadVideo();
    }

    /**
     * Reapplies the beauty level, filter, shift-shaft and vignette settings stored in video,
     * deferred through taskRunner, after a template change.
     */
    private void applyFilterSettings() {
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                videoProcess.updateBeautyLevel(video.getBeautyLevel());
                filterHelper.selectFilter(video.getFilterId(), -1, true);
                filterHelper.setShiftShaft(video.isUseShiftShaft());
                filterHelper.setVignette(video.isUseVignette());
            }
        });
    }

    /**
     * Cancels any earlier load so only one runs, then has FilterInfoManager load filter data and
     * refresh the filter panel from the load's callback.
     */
    private void startBackgroundTask() {
        if (backgroundTask != null) {
            backgroundTask.cancel();
        }
        backgroundTask = FilterInfoManager.getInstance().load(new Runnable() {
            @Override
            public void run() { filterHelper.refreshFilters(); }
        });
    }

    /**
     * Nulling the player makes the next playMusic build a fresh one with MediaPlayer.create
     * instead of reusing it.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Callable from any thread; clearing processing lets onResume restart playback again.
     */
    private void onExportFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processing = false;
                ToastUtils.showShortTextToast("视频合成失败");
                mMask.setVisibility(View.GONE);
                mProcess.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears any picked image, points imageHelper at the video and its cover, and starts loading
     * the clip with completion and prepared listeners.
     */
    private void loadVideo() {
        videoPath = video.getVideoPath();
        pickedImage = null;
        imageHelper.setVideo(video.getCoverPath(), videoPath);
        videoProcess.loadVideo(
                Uri.parse(videoPath),
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // While a recording is running, reaching the end of the source stops the
                        // recording.
                        if (videoProcess.isRenderingVideo()) {
                            videoProcess.stopRecord();
                        } else if (mBottomTab.getCurrentTab() == 0) {
                            videoProcess.startVideo();
                            videoProcess.refreshGroupFilter();
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(0);
                            }
                        } else {
                            imageHelper.stopPreview();
                            releasePlayer();
                        }
                    }
                },
                new VideoResourceInput.OnPlayerPreparedListener() {
                    @Override
                    public void OnPlayerPrepared(MediaPlayer mediaPlayer) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Once the player is ready, the filter tab is selected and the
                                // template list refreshed on the UI thread.
                                mBottomTab.selectTab(0);
                                modelHelper.refresh(true);
                            }
                        });
                    }
                },
                CameraApplication.instance.getVideoLoadOption());

        // PublishController is rebuilt with every video in order so its current entry matches
        // currentIndex; composeCover later writes to that current entry.
        PublishController.getInstance().clear();
        if (photos != null && photos.size() > 0) {
            for (JsonPublishPhoto photo : photos) {
                PublishController.getInstance().addVideo(photo.getVideo());
            }
        }
        PublishController.getInstance().setCurrentIndex(currentIndex);
    }

    /**
     * Fits source inside width by height, keeping its aspect ratio, and centres it on black. For
     * example, a 400x200 image into 300x300 scales by min(0.75, 1.5) = 0.75 to 300x150 and is
     * drawn at (0, 75). A null source is returned as null.
     */
    private Bitmap scaleBitmapToFit(Bitmap source, int width, int height) {
        if (source != null) {
            int originWidth, originHeight;
            originWidth = source.getWidth();
            originHeight = source.getHeight();
            Paint temp = new Paint();
            temp.setColor(Color.parseColor("#000000"));
            temp.setStyle(Paint.Style.FILL);

            float scaleW = width * 1.0f / originWidth;
            float scaleH = height * 1.0f / originHeight;
			float scale = Math.min(scaleW, scaleH);

            Logger.d("VideoProcess", "width:" + width + ",height:" + height + ",originWidth:" + originWidth + ",originHeight:" + originHeight);
            Logger.d("VideoProcess", "scaleW:" + scaleW + ",scaleH:" + scaleH + ",scale:" + scale);

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            Bitmap temSourceBitmap = Bitmap.createBitmap(source, 0, 0, originWidth, originHeight, matrix, true);

            source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            canvas.drawRect(0, 0, width, height, temp);
            canvas.drawBitmap(temSourceBitmap, (width - temSourceBitmap.getWidth()) / 2, (height - temSourceBitmap.getHeight()) / 2, temp);
        }
        return source;
    }

    /**
     * Builds the template cover: a canvas of the model's image size gets the cover fitted into the
     * model's box at left, top, then the template PNG drawn over it at the origin. The JPEG is
     * saved and its URI set as the cover of PublishController's current video.
     */
    private void composeCover(Bitmap cover, JsonModel model) {
        Bitmap coverImage = Bitmap.createBitmap(model.imageWidth, model.imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(coverImage);
        try {
            Bitmap template = BitmapFactory.decodeFile(com.sina.weibocamera.utils.io.FileUtils.getFilePath(this, model.imageSrc,
                    "template" + model.imageSrc + ".png", AppConfig.TEMPLATE_DIR));
            canvas.drawBitmap(scaleBitmapToFit(cover, model.width, model.height), model.left, model.top, null);
            canvas.drawBitmap(template, 0, 0, null);
            Uri uri = ImageSaver.saveBitmap(TimeUtils.formatTime(System.currentTimeMillis()) + "temp", coverImage,
                    Bitmap.CompressFormat.JPEG);
            if (uri != null && PublishController.getInstance().getCurrent() != null &&
                    PublishController.getInstance().getCurrent().getPhotoInfo() != null &&
                    PublishController.getInstance().getCurrent().getPhotoInfo().getVideo() != null) {
                PublishController.getInstance().getCurrent().getPhotoInfo().getVideo().setCoverPath(uri.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the given video with the template at the preview's video size into a new template
     * file, continuing progress from where earlier stages left it.
     */
    private void processVideoWithTemplate(String fileName, JsonModel model, final JsonPublishPhoto photo) {
        final String filename = FileUtils.VIDEO_DIR + "/template" + System.currentTimeMillis() + ".mp4";
        TemplateController.getInstance().render(this, model, fileName, videoProcess.getVideoWidth(), videoProcess.getVideoHeight(),
                filename, new VideoEventListener() {
                    int startProgress = progress;
                    int maxProgress = 100;
                    int count = 0;
                    @Override
                    public void onFinish(int i) {
                        System.out.println("ffmpeg>" + i);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishProcessing(filename, photo);
                            }
                        });
                    }

                    @Override
                    public void onProgress(String s) {
                        System.out.println("ffmpeg>" + s);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProcess.getVisibility() != View.VISIBLE) {
                                    mProcess.setVisibility(View.VISIBLE);
                                    mMask.setVisibility(View.VISIBLE);
                                }
                                count++;
                                // One point per divisor lines: with divisor 2, every two lines add
                                // one point, capped at 100.
                                progress = Math.min(startProgress + count / progressDivisor, maxProgress);
                                mRecorderProgressPercent.setText(progress + "%");
                            }
                        });
                    }
                });
    }

    /**
     * Runs on the UI thread: closes the camera screen through the event, hides the overlay,
     * records the output path, music and template on the photo's video, and opens the upload
     * screen with the same extras.
     */
    private void finishProcessing(String fileName, JsonPublishPhoto photo) {
        EventBus.getDefault().post(new CloseVideoCameraEvent());
        mMask.setVisibility(View.GONE);
        mProcess.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(fileName)) {
            photo.getVideo().setVideoPath(fileName);
        }
        // The music id is stored only for a downloaded track.
        if (selectedMusic != null && selectedMusic.isDownloaded()) {
            photo.getVideo().setMusicId(selectedMusic.id);
        }
        pendingMusic = selectedMusic;
        JsonModel model = modelHelper.getSelectedModel();
        if (model != null && model.isValid()) {
            photo.getVideo().setModelId(model.id);
        }
        Intent intent = new Intent(VideoProcessActivity.this, CameraUploadActivity.class);
        intent.putExtra("FROM", sourceFrom);
        if (modelHelper.getSelectedModel() != null && modelHelper.getSelectedModel().isValid()) {
            intent.putExtra("VIDEO_TAG", modelHelper.getSelectedModel().tag);
        }
        //传进去之前置空
        if (extras != null) {
            extras.putSerializable("PIC_INFO", null);
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * Three exits: from the video camera it reports RESULT_OK, clears the publish list and
     * finishes; with sourceFrom 4 it reopens the upload screen and keeps this one; otherwise it
     * clears the list and finishes.
     */
    private void handleBack() {
        if (fromVideoCamera) {
            setResult(RESULT_OK);
            PublishController.getInstance().clear();
            finish();
        } else if (sourceFrom == 4) {
            Intent intent = new Intent(VideoProcessActivity.this, CameraUploadActivity.class);
            extras.putSerializable("PIC_INFO", null);
            intent.putExtras(extras);
            startActivity(intent);
            // 50 ms later, the image, template, picked image, music and filter state saved at the
            // last export are put back, with the music button icon to match.
            taskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageHelper.restoreState();
                    modelHelper.restoreState();
                    pickedImage = savedImage;
                    selectedMusic = pendingMusic;
                    if (selectedMusic != null) {
                        mMusicButton.setImageResource(R.drawable.selector_video_music_on);
                    } else {
                        mMusicButton.setImageResource(R.drawable.selector_video_music_off);
                    }
                    filterHelper.restoreState();
                }
            }, 50L);
        } else {
            PublishController.getInstance().clear();
            finish();
        }
    }

    /**
     * Plays only a downloaded selected track, looping at 0.4 volume on both channels; otherwise it
     * stops any existing player. An existing player is reset and prepared again with the new path,
     * and any error is printed and playback skipped.
     */
    public void playMusic() {
        if (selectedMusic != null && selectedMusic.isDownloaded()) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(this, Uri.parse(selectedMusic.getFinalPath()));
                } else {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(selectedMusic.getFinalPath());
                    mediaPlayer.prepare();
                }
                mediaPlayer.setVolume(0.4f, 0.4f);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Any WeiBoEvent delivered on the main thread closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeiBoEvent event) {
        finish();
    }

    public void onActionBarLeftButtonClick(View view) {
        handleBack();
    }

    /**
     * Export runs off the UI thread, and music stops once it returns; the template commit below
     * does not wait for the export.
     */
    public void onActionBarRightButtonClick(View view) {
        ActionLogger.log(this, "1534");
        new Thread(new Runnable() {
            @Override
            public void run() {
                imageHelper.export();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                        }
                    }
                });
            }
        }).start();
        modelHelper.commit();
    }

    /**
     * Handles the gallery pick (request 1) and the music pick (request 2).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results return early, so dismissing a picker changes nothing.
        if (resultCode == RESULT_CANCELED){
            return;
        }
        switch (requestCode) {
            case 1:
                playbackActive = false;
                if (data == null) {
                    return;
                }
                // An image with a non-empty path is shown through imageHelper; pickedImage is kept
                // even when its path is empty.
                pickedImage = (GalleryModel) data.getSerializableExtra("KEY_IMG_URL");
                if (pickedImage != null && !TextUtils.isEmpty(pickedImage.getFilePath())) {
                    imageHelper.setImage(pickedImage.getFilePath());
                }
                break;
            case 2:
                // A returned track turns music on and no track clears it; either way defaultMusic
                // follows, so later template changes fall back to the user's choice.
                if (data != null && data.getSerializableExtra("KEY_MUSIC_SELECT") != null) {
                    selectedMusic = (JsonMusic) data.getSerializableExtra("KEY_MUSIC_SELECT");
                    mMusicButton.setImageResource(R.drawable.selector_video_music_on);
                } else {
                    selectedMusic = null;
                    mMusicButton.setImageResource(R.drawable.selector_video_music_off);
                }
                defaultMusic = selectedMusic;
                break;
            default:
                break;
        }
    }

    /**
     * Reuses this screen for a new video list: resets the image overlay, returns to the filter
     * panel and clears processing, then reloads the current video, templates, music and
     * PublishController list from the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        imageHelper.reset();
        imageHelper.hidePanel();
        filterHelper.showPanel();
        processing = false;
        // Without extras, only the panel reset and the processing flag take effect.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        extras = intent.getExtras();
        photos = (ArrayList<JsonPublishPhoto>) extras.getSerializable("KEY_VIDEO");
        currentIndex = intent.getIntExtra("KEY_POSITION", 0);
        if (photos != null && photos.size() > 0) {
            video = photos.get(currentIndex).getVideo();
            filterHelper.setVideo(video);
        }
        sourceFrom = intent.getIntExtra("FROM", 3);

        modelHelper.refresh(false);
        mBottomTab.selectTab(0);
        playMusic();
        // The resumeVideo flag set by onPause restarts the preview once here.
        if (resumeVideo) {
            videoProcess.startVideo();
            videoProcess.refreshGroupFilter();
            resumeVideo = false;
        }

        PublishController.getInstance().clear();
        if (photos != null && photos.size() > 0) {
            for (JsonPublishPhoto photo : photos) {
                PublishController.getInstance().addVideo(photo.getVideo());
            }
        }
        PublishController.getInstance().setCurrentIndex(currentIndex);
    }

    /**
     * Playback resumes only on the filter or model tab and only when no export is in progress; the
     * album tab stops the image preview instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomTab.getCurrentTab() == 0 || mBottomTab.getCurrentTab() == 1) {
            playbackActive = true;
        } else {
            playbackActive = false;
            imageHelper.stopPreview();
        }
        if (processing) {
            playbackActive = false;
        }
        if (playbackActive) {
            playMusic();
            imageHelper.hidePanel();
            if (resumeVideo) {
                videoProcess.startVideo();
                videoProcess.refreshGroupFilter();
                resumeVideo = false;
            }
        }
    }

    /**
     * Releases the music player and pauses the preview; resumeVideo asks the next resume to
     * restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
        videoProcess.pauseVideo();
        resumeVideo = true;
    }

    /**
     * Cancels filter loading, unregisters from EventBus, destroys the video pipeline and releases
     * ControllerHub.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundTask != null) {
            backgroundTask.cancel();
        }
        EventBus.getDefault().unregister(this);
        videoProcess.destroyVideo();
        ControllerHub.getInstance().release();
    }

    /**
     * Back runs handleBack, and the key is still passed to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Last percentage shown; each later stage starts from it.
     */
    int progress;
    /**
     * Number of export stages, at least 1, dividing each stage's progress; set before startRecord.
     */
    int progressDivisor = 1;
    /**
     * Written on the export thread and read on the UI thread in onResume.
     */
    boolean processing;
}
