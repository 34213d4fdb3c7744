/*
 * Records a short video as a series of hold-to-record segments, taking frames from the camera
 * preview and sound from the microphone, then merges the segments and passes the result to a
 * processing screen. onCreate opens the camera on a helper thread and waits for it, then starts
 * the preview and an audio thread. Pressing the shutter opens a new mp4 per segment. The preview
 * callback works out the kept duration from the wall clock and feeds frames to VideoRecorder. The
 * audio thread feeds samples only while its own sample clock stays near that duration. The main
 * thread, the preview callback and the audio thread share the atomic flags and counters, so those
 * must stay atomic.
 */
package com.sina.weibocamera.ui.activity.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.exception.CameraConnectException;
import com.sina.weibocamera.exception.CameraDisabledException;
import com.sina.weibocamera.controller.ActionLogger;
import com.sina.weibocamera.controller.ControllerHub;
import com.sina.weibocamera.controller.FocusController;
import com.sina.weibocamera.model.Video;
import com.sina.weibocamera.model.event.CloseCameraEvent;
import com.sina.weibocamera.model.event.CloseVideoCameraEvent;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.VideoProcessActivity;
import com.sina.weibocamera.ui.activity.camera.view.PreviewFrameLayout;
import com.sina.weibocamera.ui.activity.camera.view.ProgressView;
import com.sina.weibocamera.ui.activity.camera.view.RotateLayout;
import com.sina.weibocamera.ui.activity.helper.CameraControlHelper;
import com.sina.weibocamera.ui.view.dialog.ConfirmDialog;
import com.sina.weibocamera.utils.CameraPrefs;
import com.sina.weibocamera.utils.CameraUtils;
import com.sina.weibocamera.utils.DensityUtils;
import com.sina.weibocamera.utils.FileUtils;
import com.sina.weibocamera.utils.MessageScheduler;
import com.sina.weibocamera.utils.MessageUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;
import com.weibo.fastimageprocessing.FastCameraProcess;
import com.weibo.fastimageprocessing.FastImageProcessingView;
import com.weibo.fastimageprocessing.input.ICameraPreviewListener;
import com.weibo.fastimageprocessing.util.STUtils;

import java.io.File;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the FocusController's listener: the controller calls autoFocus, cancelAutoFocus
 * and setFocusParameters back into this class, which applies them to the open camera.
 */
public class VideoCameraActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, FocusController.FocusListener {

    /**
     * Each instance creates its own AudioRecord and runs on a thread of its own until finishing
     * becomes true, so a new instance is needed after every stop. It reads only while recording is
     * set and only while audio time does not run ahead of video time.
     */
    class AudioRecordRunnable implements Runnable {

        /**
         * Counts the mono samples delivered so far; dividing by SAMPLE_RATE gives the audio time
         * in seconds, and rollback subtracts from it.
         */
        private int sampleCount = 0;
        /**
         * The same value is passed to AudioRecord as its buffer size in bytes and is also used as
         * the number of shorts in readBuffer.
         */
        int minBufferSize = AudioRecord.getMinBufferSize(AudioConfig.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        private final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioConfig
            .SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

        short[] readBuffer = new short[minBufferSize];

        @Override
        public void run() {
            // Raises this thread to urgent audio priority so that reads keep pace with the
            // microphone.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            int read;

            if (audioRecord != null) {
                // This polls every 100 ms until AudioRecord reports it is initialized or finishing
                // is set, before recording starts.
                while (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED && !finishing.get()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Reaching here still uninitialized means finishing was set first, so the recorder
                // is released and no recording starts.
                if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    audioRecord.release();
                    return;
                }

                audioRecord.startRecording();

                while (!finishing.get()) {
                    if (recording.get()) {
                        // Time removed by rollback is taken off the samples read so far.
                        sampleCount -= (int) (audioRewindMs.getAndSet(0) * AudioConfig.SAMPLE_RATE / 1000);

                        // Converts samples to milliseconds. For example, at a rate of 44100, 22050
                        // samples give 500 ms.
                        long currentTime = (long) (sampleCount * 1000 / (AudioConfig.SAMPLE_RATE * 1.0f));
                        // Reads only when audio is at most 50 ms ahead of the video duration. If
                        // recordedDuration is 1000 and audio is at 1060, reading waits until video
                        // passes 1010, and the loop keeps checking without sleeping.
                        if (currentTime <= recordedDuration.get() + 50) {
                            read = audioRecord.read(readBuffer, 0, readBuffer.length);
                            if (read > 0) {
                                // The exact count read is copied into a new array because
                                // readBuffer is reused on the next read.
                                short[] frame = new short[read];
                                System.arraycopy(readBuffer, 0, frame, 0, read);
                                ShortBuffer shortBuffer = ShortBuffer.wrap(frame);
                                // sampleCount grows by the samples read even when no recorder
                                // exists to receive them.
                                sampleCount += shortBuffer.limit();
                                if (videoRecorder.getRecorder() != null) {
                                    videoRecorder.getRecorder().recordSamples(shortBuffer);
                                }
                            }
                        }

                    } else {
                        try {
                            // When not recording, this sleeps 1 ms per pass so the loop does not
                            // spin; no samples are read then.
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Runs once finishing is true. The AudioRecord is stopped and released, so this
                // runnable cannot be reused.
                audioRecord.stop();
                audioRecord.release();
            }
        }
    }

    private Animation progressAnimation;
    private FastCameraProcess fastCameraProcess;
    private ProgressView progressView;
    private RelativeLayout processLayout;
    private TextView progressPercent;
    private ImageView progressBar;

    /**
     * Set from the KEY_SHOW_CAMERA extra, true when absent; it controls whether the camera_photo
     * button is shown. If there is no intent at all, it stays false.
     */
    private boolean showCameraButton;
    /**
     * Comes from the "FROM" extra, defaulting to 5. When it is 5, discarding posts
     * CloseCameraEvent. It is also forwarded to the processing screen.
     */
    private int fromSource;
    /**
     * The incoming extras, copied into the intent for the processing screen after its own values
     * are set.
     */
    private Bundle intentExtras;
    private static final float DEFAULT_ASPECT_RATIO = 3.0f / 4.0f;
    /**
     * Starts at 3:4, but initViews posts a switch to 1:1 once the window has been laid out.
     */
    private float aspectRatio = DEFAULT_ASPECT_RATIO;

    /**
     * Written by openCameraThread and read only after join, which makes the write visible to the
     * main thread.
     */
    private boolean cannotConnectCamera;
    protected Camera camera;

    private int cameraId;
    private int frontCameraId;
    private int backCameraId;

    /**
     * Recomputed on every shutter press as true when the device is held at 0 or 180 degrees, then
     * passed into each VideoFrame of that segment.
     */
    private boolean mirrorFlip;
    private boolean cameraDisabled;

    /**
     * Read back from the camera parameters. They size both the recorder and the preview callback
     * buffer.
     */
    private int previewWidth, previewHeight;

    /**
     * Set when the processing screen returns, so that onResume restarts the preview and the audio
     * thread.
     */
    private boolean returnedFromProcess;

    private static final int PREVIEW_STOPPED = 0;
    private static final int IDLE = 1;           // preview is active
    private static final int FOCUSING = 2;       // focus is in progress

    /**
     * Tracks whether the preview is running or focusing; stopCameraPreview and onResume read it to
     * avoid stopping twice or reopening a live camera.
     */
    private int previewState = PREVIEW_STOPPED;
    private Camera.Parameters cameraParameters;

    /**
     * Loaded from CameraPrefs. toggleFlashMode switches only between TORCH and OFF.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private int[] flashIcons = new int[]{
            R.drawable.camera_topbar_flash_off,
            R.drawable.camera_topbar_flash
    };
    /**
     * Indexes flashIcons: 0 is the off icon, 1 is the on icon. initViews maps ON and TORCH to 1.
     */
    private int flashModeIndex = 0;
    /**
     * True only when the camera reports at least one focus area and lists "auto" among its focus
     * modes; it gates touch focus in updateCameraParameters and onTouch.
     */
    private boolean focusAreaSupported;
    private boolean meteringSupported;
    private FocusController focusController;
    private RotateLayout focusIndicator;

    private final AutoFocusListener autoFocusListener = new AutoFocusListener();

    private OrientationListener orientationListener;
    /**
     * Stays -1 until the first sensor reading. Each reading is rounded with the previous value
     * passed in.
     */
    private int deviceOrientation = -1;
    /**
     * The last sum of device orientation and display rotation pushed to the focus indicator, kept
     * so that only changes are applied.
     */
    private int uiOrientation;
    private int cameraRotation;

    /**
     * True only while the shutter is held. Both the preview callback and the audio thread read it
     * to decide whether to record.
     */
    private final AtomicBoolean recording = new AtomicBoolean(false);
    /**
     * Tells the first press, which sets recordStartTime, apart from later presses, which add the
     * pause gap to totalPausedTime.
     */
    private final AtomicBoolean recordingStarted = new AtomicBoolean(false);
    /**
     * Stops the audio loop, makes the preview callback drop frames and makes the shutter ignore
     * touches. It is set at the 10 s limit, on done and in onDestroy, and cleared by rollback, by
     * return from processing and by a failed merge.
     */
    private final AtomicBoolean finishing = new AtomicBoolean(false);
    /**
     * Milliseconds of video kept so far. The preview callback rewrites it from the wall clock;
     * deleteLastSegment sets it back after a rollback.
     */
    private final AtomicLong recordedDuration = new AtomicLong();
    /**
     * Milliseconds removed by rollback that the audio thread has yet to take off its sample count.
     */
    private final AtomicLong audioRewindMs = new AtomicLong();
    /**
     * The recordedDuration at the start of the current segment, subtracted from frame timestamps
     * so each segment file starts near zero. For example, a segment starting at 2400 ms stamps the
     * frame at 2500 ms as 100 ms.
     */
    private long recordStartOffset;
    private VideoRecorder videoRecorder;
    /**
     * Rollback takes two taps: the first sets this and marks the last segment, the second deletes
     * it.
     */
    private boolean rollbackPending;
    /**
     * Holds one mp4 path per shutter press, oldest first. The list is merged on done and its files
     * are deleted on discard or close.
     */
    private ArrayList<String> recordedPaths = new ArrayList<>();

    private LinearLayout timeTips;
    private static final int REQUEST_CODE_PROCESS = 1000;
    /**
     * Saved from the helper before opening the processing screen, when the helper's level is set
     * to 0, and restored on return.
     */
    private int beautyLevel = 2;
    private PreviewFrameLayout previewFrame;
    private ImageView doneButton, shutterButton, rollbackButton, filterButton, guidanceImage;
    private ImageView shootMotionUp, shootMotionDown;
    private View guidanceMask;

    private CameraControlHelper cameraHelper;
    private boolean beautyEnabled;
    private RecyclerView stickerList;
    private RelativeLayout stickerLayout;
    /**
     * Three sixteenths of the screen width, so a 1080 px width gives 202.5 px; initViews adds 28
     * dp for the panel height.
     */
    private float stickerPanelHeight;

    /**
     * Handles MSG_SCREEN_OFF, sent by keepScreenOn, and MSG_SHOOT_MOTION, sent from onResume.
     */
    private final MessageScheduler messageScheduler = new MessageScheduler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCREEN_OFF:
                    // Arrives two minutes after keepScreenOn and lets the screen turn off.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;

                case MSG_SHOOT_MOTION:
                    animateShootMotion();
                    break;
            }

            return true;
        }
    });

    private static final int MSG_SCREEN_OFF = 1;

    private static final int MSG_SHOOT_MOTION = 2;

    /**
     * Opens the camera off the main thread while initViews builds the rest of the UI. initViews
     * joins it and then drops the reference, so it runs once; later opens go through openCamera on
     * the caller's thread.
     */
    private Thread openCameraThread = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                camera = CameraOpener.open(VideoCameraActivity.this, cameraId);
            } catch (CameraConnectException e) {
                cannotConnectCamera = true;
            } catch (CameraDisabledException e) {
                cameraDisabled = true;
            }
        }
    });

    /**
     * Returns false for a null list. Besides flash modes, it is also used to check for a focus
     * mode.
     */
    private static boolean isFlashModeSupported(String flashMode, List<String> supportedFlashModes) {
        return supportedFlashModes != null && supportedFlashModes.indexOf(flashMode) >= 0;
    }

    /**
     * Stores the ratio and sets the preview frame's top margin for 1:1, 9:16 or anything else. The
     * float comparisons match only those exact values.
     */
    private void applyAspectRatio(float ratio) {
        aspectRatio = ratio;
        if (ratio == 1f) {
            // 1:1
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
            lp.topMargin = Math.round(DensityUtils.dip2px(0));
            previewFrame.setLayoutParams(lp);
        } else if (ratio == 9f / 16f) {
            // 9:16
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
            lp.topMargin = 0;
            previewFrame.setLayoutParams(lp);
        } else {
            // 3:4
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
            lp.topMargin = 0;
            previewFrame.setLayoutParams(lp);
        }
        // Must run before setAspectRatio. refreshStickerPanel compares the new aspectRatio with
        // the frame's current ratio, and after the update the two would always match.
        refreshStickerPanel();
        previewFrame.setAspectRatio(aspectRatio);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            intentExtras = intent.getExtras();
            // 5 is used when "FROM" is missing.
            fromSource = intent.getIntExtra("FROM", 5);

            showCameraButton = intent.getBooleanExtra("KEY_SHOW_CAMERA", true);
        }
    }

    /**
     * Builds the UI and opens the camera on a helper thread, then waits for it. After that it
     * starts the preview and the audio thread and sets up focus. It returns early, before the
     * preview or audio start, if the camera cannot be opened.
     */
    private void initViews() {
        if (showCameraButton) {
            findViewById(R.id.camera_photo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.camera_photo).setVisibility(View.GONE);
        }

        cameraId = CameraPrefs.getCameraId();
        backCameraId = CameraOpener.getInstance().getBackCameraId();
        frontCameraId = CameraOpener.getInstance().getFrontCameraId();
        guidanceImage = (ImageView) findViewById(R.id.video_guidance);
        guidanceMask = findViewById(R.id.video_guidance_mask);
        if (CameraPrefs.shouldShowVideoGuidance()) {
            // Showing the guidance forces the back camera for this session without saving it to
            // CameraPrefs.
            cameraId = backCameraId;
            guidanceImage.setVisibility(View.VISIBLE);
            guidanceMask.setVisibility(View.VISIBLE);
            Animation shakeAnimation = AnimationUtils
                    .loadAnimation(this, R.anim.shake_y);
            guidanceImage.setAnimation(shakeAnimation);
        } else {
            guidanceImage.clearAnimation();
            guidanceImage.setVisibility(View.GONE);
            guidanceMask.setVisibility(View.GONE);
        }

        // Tapping the mask dismisses the guidance and stores that it was seen.
        guidanceMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                guidanceImage.clearAnimation();
                guidanceImage.setVisibility(View.GONE);
                guidanceMask.setVisibility(View.GONE);
                CameraPrefs.setShowVideoGuidance(false);
                return true;
            }
        });

        // The preference is cleared right away, so the guidance appears on at most one launch even
        // if the mask is never tapped.
        CameraPrefs.setShowVideoGuidance(false);

        // Started here so the camera opens while the views below are built; it is joined further
        // down.
        openCameraThread.start();

        focusController = new FocusController(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        // Set touch listener.
        FastImageProcessingView mFastimageprocessingView = (FastImageProcessingView) findViewById(R.id.processing_view);

        // Touches on the processing view go to onTouch, which drives tap-to-focus.
        mFastimageprocessingView.setOnTouchListener(this);
        fastCameraProcess = new FastCameraProcess(this,
                mFastimageprocessingView,
                CameraApplication.instance.getImageProcessConfig(),
                CameraApplication.instance.getImageProcessResource());

        // Gives the helper the image processor and the panel state. Its show and hide calls change
        // the sticker layout's visibility, and its beauty callback keeps beautyEnabled current.
        cameraHelper = new CameraControlHelper(this, new CameraControlHelper.CameraControlListener() {

            @Override

            public FastCameraProcess getCameraProcess() {

                return fastCameraProcess;

            }



            @Override

            public boolean isPanelShown() {

                return filterPanelShown;

            }



            @Override

            public void onPanelChanged() {

            }



            @Override

            public void onHidePanel() {

                stickerLayout.setVisibility(View.INVISIBLE);

            }



            @Override

            public void onShowPanel() {

                stickerLayout.setVisibility(View.VISIBLE);

            }



            @Override

            public void onBeautyChanged(boolean b) {

                beautyEnabled = b;

            }

        });

        cameraHelper.initData();

        cameraHelper.initViews();

        // A stored mode other than ON, TORCH or OFF leaves flashModeIndex at 0.
        flashMode = CameraPrefs.getFlashMode();
        if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON) || flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            flashModeIndex = 1;
        } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
            flashModeIndex = 0;
        }

        // 前置摄像头不支持闪光灯
        if (cameraId == frontCameraId) {
            ((ImageView) findViewById(R.id.camera_topbar_flash)).setImageResource(R.drawable.camera_topbar_flash_off_gray);
        } else {
            ((ImageView) findViewById(R.id.camera_topbar_flash)).setImageResource(flashIcons[flashModeIndex]);
        }

        ((ImageView) findViewById(R.id.camera_topbar_cancel)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.camera_topbar_flash)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.camera_topbar_facing)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.camera_photo)).setOnClickListener(this);
        rollbackButton = ((ImageView) findViewById(R.id.rollback));
        // Kept hidden until the preview callback sees a positive recorded duration.
        rollbackButton.setVisibility(View.GONE);
        rollbackButton.setOnClickListener(this);

        filterButton = (ImageView) findViewById(R.id.camera_filter);

        filterButton.setOnClickListener(this);

        doneButton = (ImageView) findViewById(R.id.video_done);

        doneButton.setOnClickListener(this);



        progressView = (ProgressView) findViewById(R.id.progress_view);

        processLayout = (RelativeLayout) findViewById(R.id.process);

        progressBar = (ImageView) findViewById(R.id.recorder_progress_bar);
        progressPercent = (TextView) findViewById(R.id.recorder_progress_percent);
        // The spinner is attached now, but it is seen only when the merge makes processLayout
        // visible.
        startProgressAnimation();
        processLayout.setVisibility(View.GONE);
        float screenWidth = getResources().getDisplayMetrics().widthPixels;

        stickerPanelHeight = 3 * screenWidth / 16;
        stickerLayout = (RelativeLayout) findViewById(R.id.stickers_or_filters_layout);
        stickerList = (RecyclerView) findViewById(R.id.stickers_or_filters);
        LinearLayoutManager listLayout = new LinearLayoutManager(this);
        listLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(listLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stickerLayout.getLayoutParams();
        layoutParams.height = Math.round(stickerPanelHeight + 28 * DensityUtils.getDensity(this));
        stickerLayout.setLayoutParams(layoutParams);

        timeTips = (LinearLayout) findViewById(R.id.time_tips);
        timeTips.setVisibility(View.INVISIBLE);
        // Centres the tip on 30% of the screen width, clamped to the screen. For example, a width
        // of 1080 and a tip of 330 px give 324 - 165 + 2 = 161.
        int tipsWidth = (int) DensityUtils.dip2px(110f);
        float tipsLeftMargin = 3 * screenWidth / 10 - tipsWidth / 2 + 2;
        if (tipsLeftMargin > screenWidth - tipsWidth) {
            tipsLeftMargin = screenWidth - tipsWidth;
        }
        if (tipsLeftMargin < 0) {
            tipsLeftMargin = 0;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeTips.getLayoutParams();
        params.leftMargin = (int) tipsLeftMargin;
        timeTips.setLayoutParams(params);

        shootMotionUp = (ImageView) findViewById(R.id.shoot_motion_up);
        shootMotionDown = (ImageView) findViewById(R.id.shoot_motion_down);

        orientationListener = new OrientationListener(this);
        orientationListener.enable();

        shutterButton = (ImageView) findViewById(R.id.shutter_button);
        // Recording is hold-to-record: ACTION_DOWN starts a segment and ACTION_UP ends it, and no
        // other action changes state.
        shutterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After the 10 s limit or during a merge, touches are swallowed until finishing is
                // cleared.
                if (finishing.get()) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mirrorFlip = deviceOrientation == 0 || deviceOrientation == 180;
                        recording.set(true);
                        // Saved so that frames of the new segment are timestamped from zero.
                        recordStartOffset = recordedDuration.get();

                        File videoFileParent = new File(FileUtils.VIDEO_DIR);
                        if (!videoFileParent.exists() || !videoFileParent.isDirectory()) {
                            videoFileParent.mkdirs();
                        }
                        // Names the file by the current time in milliseconds. It is added to the
                        // list before the recorder is prepared, so merge and rollback both see it.
                        String videoFilePath = FileUtils.VIDEO_DIR + "/" + System.currentTimeMillis() + ".mp4";
                        recordedPaths.add(videoFilePath);
                        videoRecorder.prepareRecorder(videoFilePath, previewWidth, previewHeight);

                        if (!recordingStarted.get()) {
                            recordingStarted.set(true);
                            // On the first press, recordStartTime anchors the duration formula
                            // used in the preview callback.
                            recordStartTime = System.currentTimeMillis() - 0;
                        } else {
                            resumeTime = System.currentTimeMillis();
                            // On a later press, the gap since release is added to totalPausedTime.
                            // For example, a release at 5000 and a press at 7000 add 2000.
                            segmentDuration = resumeTime - pauseTime - 0;
                            totalPausedTime = totalPausedTime + segmentDuration + 0;
                        }

                        progressView.setCurrentState(ProgressView.State.START);
                        shutterButton.setImageResource(R.drawable.video_shoot_press);

                        rollbackButton.setImageResource(R.drawable.video_button_back_disabled);

                        break;

                    case MotionEvent.ACTION_UP:
                        rollbackButton.setImageResource(R.drawable.selector_video_rollback);
                        shutterButton.setImageResource(R.drawable.video_shoot);
                        recording.set(false);
                        // Once anything is recorded, the photo-mode button is hidden;
                        // deleteLastSegment shows it again when no segments remain.
                        if (recordedDuration.get() > 0) {
                            findViewById(R.id.camera_photo).setVisibility(View.GONE);
                        }

                        progressView.setCurrentState(ProgressView.State.PAUSE);
                        // Passes the total duration so far, not this segment's length, to the
                        // progress view.
                        progressView.addTime((int) recordedDuration.get());
                        // Marks the start of the pause gap, which the next press measures.
                        pauseTime = System.currentTimeMillis();
                        if (videoRecorder.getRecorder() != null) {
                            videoRecorder.getRecorder().stopRecording();
                        }
                        ActionLogger.log(VideoCameraActivity.this, "842");
                        break;
                }
                return true;
            }
        });
        shutterButton.setVisibility(View.VISIBLE);
        focusIndicator = (RotateLayout) findViewById(R.id.focus_indicator_rotate_layout);
        // Wait until the camera-opening thread has finished.
        try {
            // Blocks the main thread until the opener finishes. On failure it shows an error and
            // returns before the preview, audio, focus and aspect-ratio setup.
            openCameraThread.join();
            openCameraThread = null;

            if (cannotConnectCamera) {
                MessageUtils.showError(this, R.string.cannot_connect_camera);
                return;
            }
            if (cameraDisabled) {
                MessageUtils.showError(this, R.string.camera_disabled);
                return;
            }
        } catch (InterruptedException ignored) {

        }
        startCameraPreview();
        startAudioRecording();

        // Focus coordinates are mirrored for a front-facing camera.
        boolean mirror = CameraOpener.getInstance().getCameraInfos()[cameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        focusController.initialize(focusIndicator, mFastimageprocessingView, this, mirror, cameraRotation);

        cameraHelper.attach(this);

        // Posting to the decor view defers this until after the first layout. toggleStickerPanel
        // here opens the panel, because filterPanelShown starts false.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                messageScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoCameraActivity.this.applyAspectRatio(1.0f);
                        VideoCameraActivity.this.toggleStickerPanel();
                    }
                });
            }
        });
    }

    private void startProgressAnimation() {
        // Spins two full turns every 1200 ms without stopping, around the view's centre.
        progressAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        progressAnimation.setFillAfter(true);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.setDuration(1200);
        progressAnimation.setRepeatCount(Animation.INFINITE);
        progressAnimation.setRepeatMode(Animation.RESTART);
        progressBar.setAnimation(progressAnimation);
    }

    /**
     * Merges only when the progress view reports at least 3000 ms; otherwise it shows the time tip
     * for 2 s. Setting finishing before the merge ends the audio thread and stops frames from
     * being recorded.
     */
    private void onDoneClicked() {
        if (progressView.getLastTime() >= 3000) {
            if (videoRecorder.getRecorder() != null) {
                videoRecorder.getRecorder().stopRecording();
            }

            finishing.set(true);
            processRecordedVideos();
        } else {
            timeTips.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeTips.setVisibility(View.INVISIBLE);
                }
            }, 2000);
        }
    }

    /**
     * Called when the 10 s limit is reached. It updates the UI as a shutter release does, then
     * goes through onDoneClicked to start the merge.
     */
    private void pauseRecording() {
        ActionLogger.log(this, "1597");
        shutterButton.setImageResource(R.drawable.video_shoot);
        recording.set(false);

        if (recordedDuration.get() > 0) {
            findViewById(R.id.camera_photo).setVisibility(View.GONE);
        }
        progressView.setCurrentState(ProgressView.State.PAUSE);
        progressView.addTime((int) recordedDuration.get());
        rollbackButton.setImageResource(R.drawable.selector_video_rollback);
        pauseTime = System.currentTimeMillis();
        onDoneClicked();
    }

    /**
     * Asks for confirmation only if something is recorded. Either way, it deletes every segment
     * file on a background thread, posts CloseCameraEvent when fromSource is 5, and finishes.
     */
    private void confirmDiscardRecording() {
        if (progressView.getLastTime() > 0) {
            ConfirmDialog dlg = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (recordedPaths != null && recordedPaths.size() > 0) {
                                for (String recordedPath : recordedPaths) {
                                    FileUtils.deleteFile(recordedPath);
                                }
                            }

                        }
                    }).start();

                    if (fromSource == 5) {
                        EventBus.getDefault().post(new CloseCameraEvent());
                    }

                    VideoCameraActivity.this.finish();
                }
            });
            dlg.setCancelText("取消");
            dlg.setConfirmText("确认");
            dlg.setCancelOnTouchOutside(false);
            dlg.setContentText("确认放弃这段视频吗?");
            dlg.show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (recordedPaths != null && recordedPaths.size() > 0) {
                        for (String recordedPath : recordedPaths) {
                            FileUtils.deleteFile(recordedPath);
                        }
                    }

                }
            }).start();

            if (fromSource == 5) {
                EventBus.getDefault().post(new CloseCameraEvent());
            }
            finish();
        }

    }

    /**
     * The front camera has no flash here, so this returns at once. TORCH and OFF swap; any other
     * current mode yields OFF without changing flashModeIndex.
     */
    private void toggleFlashMode() {
        // 前置摄像头不支持闪光灯
        if (cameraId == frontCameraId) {
            return;
        }

        List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();
        String newMode = Camera.Parameters.FLASH_MODE_OFF;
        if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            newMode = Camera.Parameters.FLASH_MODE_OFF;
            flashModeIndex = 0;
        } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
            newMode = Camera.Parameters.FLASH_MODE_TORCH;
            flashModeIndex = 1;
        }
        if (isFlashModeSupported(newMode, supportedFlashModes)) {
            ((ImageView) findViewById(R.id.camera_topbar_flash)).setImageResource(flashIcons[flashModeIndex]);
            flashMode = newMode;
            cameraParameters.setFlashMode(flashMode);

            // A failed setParameters is only logged, and the mode is still stored in CameraPrefs.
            try {
                camera.setParameters(cameraParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CameraPrefs.setFlashMode(flashMode);
        }
    }

    /**
     * Tells whether the sticker and filter panel is shown. The helper reads it through
     * isPanelShown.
     */
    private boolean filterPanelShown = false;

    private void toggleStickerPanel() {
        filterPanelShown = !filterPanelShown;
        filterButton.setSelected(filterPanelShown);

        if (filterPanelShown) {
            cameraHelper.onPanelShow();
            stickerLayout.setVisibility(View.VISIBLE);

            // The adapter is set again on every show and scrolled to the start; beauty is
            // reselected if it was on.
            stickerList.setAdapter(cameraHelper.getAdapter());
            stickerList.scrollToPosition(0);
            if (beautyEnabled) {
                cameraHelper.selectBeauty();
            }

        } else {
            cameraHelper.onPanelHide();
            cameraHelper.clearSelection();
            stickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The first tap marks the last segment on the progress view. The second deletes it and clears
     * finishing, which re-enables the shutter after the 10 s limit.
     */
    private void toggleRollback() {
        if (!rollbackPending) {
            ActionLogger.log(this, "840");
            progressView.setCurrentState(ProgressView.State.ROLLBACK);
            rollbackButton.setImageResource(R.drawable.selector_video_rollback_delete);

            rollbackPending = true;

        } else {
            ActionLogger.log(this, "1535");
            deleteLastSegment();
            rollbackButton.setImageResource(R.drawable.selector_video_rollback);

            finishing.set(false);
            shutterButton.setEnabled(true);
        }
    }

    /**
     * Opens the camera synchronously and starts its preview. It returns false after showing an
     * error if the camera is busy or disabled.
     */
    private boolean openCamera() {
        boolean success = false;
        try {
            camera = CameraOpener.open(this, cameraId);
            startCameraPreview();
            success = true;
        } catch (CameraConnectException e) {
            MessageUtils.showError(this, R.string.cannot_connect_camera);
        } catch (CameraDisabledException e) {
            MessageUtils.showError(this, R.string.camera_disabled);
        }
        return success;
    }

    /**
     * Reads the focus and metering support, restarts the preview if it was running, and applies
     * orientation and parameters. It then hooks frame recording into the renderer. Only one
     * callback buffer circulates, and each frame returns it.
     */
    private void startCameraPreview() {
        Camera.Parameters parameters = camera.getParameters();
        focusAreaSupported = parameters.getMaxNumFocusAreas() > 0
                && isFlashModeSupported("auto", parameters.getSupportedFocusModes());
        meteringSupported = parameters.getMaxNumMeteringAreas() > 0;

        focusController.setParameters(parameters);
        focusController.initializeFocus();
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
            }
        });

        // A running preview is stopped first so its callback is cleared before a new one is set.
        if (previewState != PREVIEW_STOPPED) stopCameraPreview();

        setCameraDisplayOrientation();

        updateCameraParameters();

        // In continuous-picture mode, a pending auto-focus is cancelled so the camera keeps
        // focusing on its own.
        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(cameraParameters.getFocusMode())) {
            camera.cancelAutoFocus();
        }


        fastCameraProcess.setICameraPreviewListener(new ICameraPreviewListener() {
            @Override
            public void startPreview() {

                // The frame callback is installed only when the processor calls startPreview on
                // this listener.
                camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        // Frames are dropped once finishing is set, but the buffer is still handed
                        // back below.
                        if (data != null && !finishing.get()) {
                            if (recording.get()) {
                                // Kept time is the wall time since the first press minus pauses
                                // and deleted segments. For example, now 9000 with a start at 0,
                                // pauses of 2000 and deletions of 1500 gives 5500.
                                recordedDuration.set(
                                        System.currentTimeMillis()
                                                - recordStartTime
                                                - totalPausedTime
                                                - deletedDuration
                                                - 0);

                                // At 10000 ms, recording stops, the shutter is disabled and the
                                // merge starts through pauseRecording.
                                if (recordedDuration.get() >= 10000) {
                                    shutterButton.setEnabled(false);
                                    finishing.set(true);
                                    recording.set(false);
                                    if (videoRecorder.getRecorder() != null) {
                                        videoRecorder.getRecorder().stopRecording();
                                    }

                                    pauseRecording();
                                } else {
                                    if (recordedDuration.get() > 0) {
                                        rollbackButton.setVisibility(View.VISIBLE);
                                    }
                                    // Past 3000 ms the done button takes its enabled look,
                                    // matching the threshold in onDoneClicked.
                                    if (recordedDuration.get() > 3000) {
                                        doneButton.setImageResource(R.drawable.selector_camera_video_done);
                                    }

                                    if (videoRecorder.getRecorder() != null) {
                                        // The timestamp is the segment-relative milliseconds times
                                        // 1000. The front-camera and mirror flags go with the
                                        // frame.
                                        videoRecorder.getRecorder().recordFrame(new VideoFrame((recordedDuration.get() - recordStartOffset) * 1000, data, cameraId == frontCameraId, mirrorFlip));
                                    }
                                }
                            }
                        }
                        // Returns the buffer on every frame, even when recording is off, so the
                        // buffered callback keeps firing.
                        VideoCameraActivity.this.camera.addCallbackBuffer(data);
                    }

                });
            }
        });


        if (audioBuffer == null || audioBuffer.length != previewHeight * previewWidth * 3 / 2) {
            // This is one NV21 preview buffer of width*height*3/2 bytes, so 640x480 gives 460800.
            // It is allocated again whenever the preview size changes.
            audioBuffer = new byte[previewHeight * previewWidth * 3 / 2];
        }


        // Queues the single buffer that frames rotate through, then starts rendering from this
        // camera.
        camera.addCallbackBuffer(audioBuffer);
        fastCameraProcess.startRender(camera);
        fastCameraProcess.refreshGroupFilter();

        previewState = IDLE;
        focusController.onPreviewStarted();
    }

    /**
     * Preview callbacks and auto-focus are cleared only when a camera is open and running. The
     * state and focus controller are reset either way.
     */
    private void stopCameraPreview() {
        if (camera != null && previewState != PREVIEW_STOPPED) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.cancelAutoFocus();
        }
        previewState = PREVIEW_STOPPED;

        focusController.onPreviewStopped();
    }

    /**
     * Releases through the CameraOpener singleton, then clears the listeners on the local
     * reference before dropping it.
     */
    private void releaseCamera() {
        if (camera != null) {
            CameraOpener.getInstance().release();
            camera.setZoomChangeListener(null);
            camera.setFaceDetectionListener(null);
            camera.setErrorCallback(null);
            camera = null;
            previewState = PREVIEW_STOPPED;
            focusController.onCameraReleased();
        }
    }

    /**
     * Rebuilds parameters from the camera on every call. It covers focus and metering areas,
     * preview size, flash, focus mode and 30 fps, and it runs from startCameraPreview and from the
     * focus callbacks.
     */
    private void updateCameraParameters() {
        cameraParameters = camera.getParameters();

        // Set touch focus.
        if (focusAreaSupported) {
            cameraParameters.setFocusAreas(focusController.getFocusAreas());
        }

        // Set metering (brightness).
        if (meteringSupported) {
            cameraParameters.setMeteringAreas(focusController.getMeteringAreas());
        }

        // The preview frame is first looked up here. applyAspectRatio and refreshStickerPanel
        // depend on it, which is why initViews posts its aspect change only after
        // startCameraPreview.
        previewFrame = (PreviewFrameLayout) findViewById(R.id.frame);
        previewFrame.setAspectRatio(aspectRatio);

        // Picks the preview size for 4:3 whatever aspectRatio is set.
        Camera.Size optimalSize = CameraUtils.getOptimalPreviewSize(this,
                cameraParameters.getSupportedPreviewSizes(), 4.0f / 3.0f);

        if (!cameraParameters.getPreviewSize().equals(optimalSize)) {
            cameraParameters.setPreviewSize(optimalSize.width, optimalSize.height);
        }

        String scene = cameraParameters.getSceneMode();
        if (scene == null) scene = Camera.Parameters.SCENE_MODE_AUTO;

        // Set flash mode. (Ignore scene mode)
        if (cameraId == backCameraId) {
            cameraParameters.setFlashMode(flashMode);
        }

        // Set focus mode.
        if (Camera.Parameters.SCENE_MODE_AUTO.equals(scene)) {
            focusController.overrideFocusMode(null);
            cameraParameters.setFocusMode(focusController.getFocusMode());
        } else {
            focusController.overrideFocusMode(cameraParameters.getFocusMode());
        }

        // These are read after setPreviewSize so the recorder and the frame buffer use the
        // requested size, or the camera's current size if the parameters are rejected.
        previewWidth = cameraParameters.getPreviewSize().width;
        previewHeight = cameraParameters.getPreviewSize().height;
        cameraParameters.setPreviewFrameRate(30);

        // If the camera rejects the set, the actual parameters and preview size are read back so
        // the recorder and buffer match the camera.
        try {
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            e.printStackTrace();
            cameraParameters = camera.getParameters();
            previewWidth = cameraParameters.getPreviewSize().width;
            previewHeight = cameraParameters.getPreviewSize().height;
        }
    }

    private void setCameraDisplayOrientation() {
        // The rotation is kept for the focus controller's coordinate mapping as well as for the
        // display.
        cameraRotation = CameraUtils.getDisplayOrientation(CameraUtils.getDisplayRotation(this), cameraId);
        camera.setDisplayOrientation(cameraRotation);
    }

    /**
     * Rounds sensor readings to a device orientation, and updates the focus indicator and the
     * processor only when the combined orientation changes.
     */
    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            deviceOrientation = CameraUtils.roundOrientation(orientation, deviceOrientation);
            int displayRotation = CameraUtils.getDisplayRotation(VideoCameraActivity.this);
            // The sum is not wrapped, so 270 plus a display rotation of 90 gives 360.
            int displayOrientation = deviceOrientation + displayRotation;

            if (uiOrientation != displayOrientation) {
                uiOrientation = displayOrientation;
                if (focusIndicator != null) {
                    focusIndicator.setOrientation(uiOrientation);
                }
            }

            if (fastCameraProcess != null) {
                fastCameraProcess.setOrientation(displayOrientation);
            }
        }
    }

    private final class AutoFocusListener implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Passes the focus result to the controller, which decides what happens next.
            focusController.onAutoFocus(success);
        }
    }

    /**
     * Slides the upper image up by its height and the lower one down by its height over 400 ms.
     * onPause resets their positions so the animation can replay.
     */
    private void animateShootMotion() {
        ObjectAnimator shootAnimationUp = ObjectAnimator.ofFloat(shootMotionUp,
                "y", 0, -shootMotionUp.getHeight());
        ObjectAnimator shootAnimationDown = ObjectAnimator.ofFloat(shootMotionDown, "y",
                shootMotionUp.getHeight(), shootMotionUp.getHeight() + shootMotionDown.getHeight());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(shootAnimationUp, shootAnimationDown);
        set.setDuration(400);
        set.start();
    }

    private void keepScreenOn() {
        messageScheduler.removeMessages(MSG_SCREEN_OFF);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keep-screen-on lasts two minutes from the latest call, since each call first removes the
        // pending message.
        messageScheduler.sendEmptyMessageDelayed(MSG_SCREEN_OFF, 120000L);
    }

    private void allowScreenOff() {
        messageScheduler.removeMessages(MSG_SCREEN_OFF);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Releases the current camera and opens the other one. The choice is saved only if the open
     * succeeds; on failure cameraId stays switched with no camera open.
     */
    private void switchCamera() {
        stopCameraPreview();
        releaseCamera();

        cameraId = (cameraId == frontCameraId) ? backCameraId : frontCameraId;

        View flash = findViewById(R.id.camera_topbar_flash);
        if (cameraId == frontCameraId) {
            ((ImageView) flash).setImageResource(R.drawable.camera_topbar_flash_off_gray);
        } else {
            ((ImageView) flash).setImageResource(flashIcons[flashModeIndex]);
        }

        if (openCamera()) {
            CameraPrefs.setCameraId(cameraId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_topbar_cancel:
                // Cancel, rollback, photo and done are ignored while the shutter is held; flash,
                // facing and filter work at any time.
                if (!recording.get()) {
                    v.setSelected(!v.isSelected());
                    confirmDiscardRecording();
                }
                break;

            case R.id.camera_topbar_flash:
                v.setSelected(!v.isSelected());
                toggleFlashMode();
                break;

            case R.id.camera_topbar_facing:
                v.setSelected(!v.isSelected());
                switchCamera();
                break;

            case R.id.rollback:
                if (!recording.get()) {
                    toggleRollback();
                }
                break;

            case R.id.camera_photo:
                if (!recording.get()) {
                    ActionLogger.log(this, "1065");
                    // Returns RESULT_OK so the caller can switch to photo mode.
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case R.id.camera_filter:
                toggleStickerPanel();
                break;

            case R.id.video_done:
                if (!recording.get()) {
                    onDoneClicked();
                }
                break;
        }
    }

    /**
     * Reapplies the helper's current selection only when the ratio is changing, so effects adapt
     * to the new frame.
     */
    private void refreshStickerPanel() {
        if (aspectRatio != previewFrame.getAspectRatio()) {
            if (cameraHelper.hasSelection()) {
                cameraHelper.refreshSelection();
            }
        }
    }

    /**
     * Any touch hides the guidance image. DOWN is always passed on and consumed. UP is passed on
     * only when focus or metering areas are supported, and its result is returned.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (guidanceImage.getVisibility() == View.VISIBLE) {
            guidanceImage.setVisibility(View.GONE);
        }
        if (camera == null || previewState == 3)
            return false;

        boolean handle = true;

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                focusController.onTouch(motionEvent);
                break;

            case MotionEvent.ACTION_UP:
                handle = (focusAreaSupported || meteringSupported)
                        && focusController.onTouch(motionEvent);
                break;
        }

        return handle;
    }

    /**
     * Each call starts a new thread with a new AudioRecord. The previous one ends when finishing
     * is set.
     */
    private void startAudioRecording() {
        new Thread(new AudioRecordRunnable()).start();
    }

    /**
     * Requires a non-empty recordedPaths list. It removes the last path, deletes that file in the
     * background, and moves the durations back by the progress view's drop. For example, 6000
     * falling to 3500 removes 2500.
     */
    private void deleteLastSegment() {
        int index = recordedPaths.size();
        final String path = recordedPaths.get(index - 1);
        recordedPaths.remove(index - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(path);
            }
        }).start();

        int lastTime = progressView.getLastTime();
        progressView.setCurrentState(ProgressView.State.DELETE);
        rollbackPending = false;
        // With no segments left, the rollback and done buttons reset and photo mode is offered
        // again.
        if (progressView.isTimeListEmpty()) {
            recordedDuration.set(0);
            rollbackButton.setVisibility(View.GONE);
            findViewById(R.id.camera_photo).setVisibility(View.VISIBLE);
            doneButton.setImageResource(R.drawable.video_top_button_done_disabled);
        }
        int lastTime1 = progressView.getLastTime();
        // recordedDuration is then set to the remaining progress time, whether or not the list
        // emptied.
        recordedDuration.set(lastTime1);
        // The same drop goes to the audio thread's rewind and into deletedDuration, so the
        // wall-clock formula in the preview callback no longer counts the removed time.
        audioRewindMs.addAndGet(lastTime - lastTime1);
        deletedDuration = deletedDuration + (lastTime - lastTime1) + 0;
        if (lastTime1 < 3000) {
            doneButton.setImageResource(R.drawable.video_top_button_done_disabled);
        }
        shutterButton.setEnabled(true);
    }

    /**
     * Errors from autoFocus are logged, and previewState becomes FOCUSING either way.
     */
    @Override
    public void autoFocus() {
        try {
            camera.autoFocus(autoFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        previewState = FOCUSING;
    }

    @Override
    public void cancelAutoFocus() {
        // After cancelling, the controller's focus and metering areas and focus mode are written
        // back through updateCameraParameters.
        camera.cancelAutoFocus();
        previewState = IDLE;

        updateCameraParameters();
    }

    @Override
    public boolean capture() {
        // This recorder does not take pictures through the focus controller, so it always reports
        // no capture.
        return false;
    }

    @Override
    public void setFocusParameters() {
        updateCameraParameters();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any result from the processing screen. It reopens recording and restores the
        // beauty level that was set to 0 before launch.
        if (requestCode == REQUEST_CODE_PROCESS) {
            finishing.set(false);
            shutterButton.setEnabled(true);
            returnedFromProcess = true;
            cameraHelper.setBeautyLevel(beautyLevel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        new STUtils(this).checkAuthenticated();
        mIsGestureBackEnable = false;
        setContentView(R.layout.video_camera_preview);

        readIntentExtras();
        initViews();

        EventBus.getDefault().register(this);

        // Assigned after initViews. This is enough because the threads started there use
        // videoRecorder only once recording is set, and that needs a shutter press.
        videoRecorder = VideoRecorder.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting finishing ends the audio thread and stops frames from being recorded.
        finishing.set(true);
        cameraHelper.detach(this);
        ControllerHub.getInstance().release();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseVideoCameraEvent event) {
        // Deletes every segment file on the main thread, then finishes.
        if (recordedPaths != null && recordedPaths.size() > 0) {
            for (String recordedPath : recordedPaths) {
                FileUtils.deleteFile(recordedPath);
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and goes through the discard confirmation.
                confirmDiscardRecording();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Wall-clock milliseconds used by the duration formula in the preview callback. resumeTime and
     * segmentDuration are set only on a second or later press.
     */
    private long recordStartTime = 0;
    private long pauseTime = 0;
    private long resumeTime = 0;
    private long segmentDuration = 0;
    private long totalPausedTime = 0;
    private long deletedDuration = 0;
    byte[] audioBuffer = null;

    /**
     * Stops and releases the camera, so onResume reopens it. The shoot-motion images return to
     * their start positions for the next animation.
     */
    @Override
    protected void onPause() {
        stopCameraPreview();
        releaseCamera();
        allowScreenOff();


        shootMotionUp.setY(0);
        shootMotionDown.setY(shootMotionUp.getHeight());

        orientationListener.disable();

        focusController.pause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        // previewState is PREVIEW_STOPPED after onPause, so the camera is reopened. On the first
        // resume, initViews has already started the preview.
        if (previewState == PREVIEW_STOPPED) {
            openCamera();
        }

        if (returnedFromProcess) {
            returnedFromProcess = false;
            // After processing, the preview is started again to reinstall the frame callback that
            // was cleared before launch. Audio restarts because finishing ended the earlier
            // thread.
            startCameraPreview();
            startAudioRecording();
        }

        if (!rollbackPending) {
            rollbackButton.setImageResource(R.drawable.selector_video_rollback);
        }

        orientationListener.enable();
        keepScreenOn();

        // Plays the shoot-motion animation 500 ms after resume.
        messageScheduler.sendEmptyMessageDelayed(MSG_SHOOT_MOTION, 500L);
        super.onResume();
    }

    /**
     * Merges the segments in order. The callbacks switch to the UI thread for view changes. A
     * failed or missing output reopens recording; a good file is passed to the processing screen
     * with the beauty, filter and effect settings.
     */
    private void processRecordedVideos() {
        if (recordedPaths.isEmpty() || recordedPaths.size() < 1) {
            return;
        }
        videoRecorder.mergeVideos(recordedPaths, new VideoRecorder.RecorderCallback() {
            @Override
            public void onStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressPercent.setText("0%");
                        guidanceMask.setVisibility(View.VISIBLE);
                        processLayout.setVisibility(View.VISIBLE);
                        // The mask swallows all touches while the merge runs.
                        guidanceMask.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    }
                });
            }

            @Override
            public void onProgress(final int pros) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressPercent.setText(pros + "%");
                    }
                });
            }

            @Override
            public void onComplete(boolean success, final String videoUrl) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        guidanceMask.setVisibility(View.GONE);
                        processLayout.setVisibility(View.GONE);
                    }
                });
                // On failure, recording resumes: finishing is cleared, a new audio thread starts
                // and the shutter is enabled.
                if (!success) {
                    ToastUtils.showShortTextToast("合成视频失败,请重试~");
                    finishing.set(false);
                    startAudioRecording();
                    shutterButton.setEnabled(true);
                } else {
                    if (!new File(videoUrl).exists()) {
                        ToastUtils.showShortTextToast("合成视频失败,请重试~");
                        finishing.set(false);
                        startAudioRecording();
                        shutterButton.setEnabled(true);
                    } else {
                        beautyLevel = cameraHelper.getBeautyLevel();
                        // Beauty is turned off in the live preview while the processing screen has
                        // it; onActivityResult restores the saved level.
                        cameraHelper.setBeautyLevel(0);

                        try {
                            // Frames stop reaching the recorder while the processing screen is in
                            // front.
                            if (camera != null)
                                camera.setPreviewCallbackWithBuffer(null);
                            fastCameraProcess.setICameraPreviewListener(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(VideoCameraActivity.this, VideoProcessActivity.class);
                        Video video = new Video();
                        video.setVideoPath(videoUrl);
                        video.setBeautyLevel(beautyLevel);
                        // A filter id is set only if a filter was used.
                        if (fastCameraProcess.isUsedFilter()) {
                            video.setFilterId(fastCameraProcess.getUsedFilter().getId());
                        }
                        video.setUseVignette(cameraHelper.isUseVignette());
                        video.setUseShiftShaft(cameraHelper.isUseShiftShaft());
                        intent.putExtra("KEY_VIDEO_CAMERA", video);
                        intent.putExtra("FROM", fromSource);
                        if (intentExtras != null) {
                            // putExtras runs last, so a key of the same name in the incoming
                            // extras replaces the value set above.
                            intent.putExtras(intentExtras);
                        }
                        startActivityForResult(intent, REQUEST_CODE_PROCESS);
                    }
                }
            }
        });
    }

}
