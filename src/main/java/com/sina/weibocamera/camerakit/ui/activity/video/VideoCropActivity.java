/*
 * Lets the user pick a stretch of a video, at most MAX_DURATION long, on a crop bar, then writes
 * that stretch to a new MP4 and opens it in the video editor. onCreate reads the path from the
 * intent, sizes the crop bar from the video's length, starts playback and loads a strip of
 * thumbnails in the background. onDoneClick reads the bar's start and end in milliseconds and
 * passes them in microseconds to cropVideo. cropVideo runs off the main thread and copies samples
 * into a new container without re-encoding them.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.ui.view.VideoCropBar;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.TextureVideoView;
import com.weibo.mediakit.MediaUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Trims a picked video to the stretch chosen on the crop bar (at most MAX_DURATION) and opens the
 * editor on the trimmed copy.
 */
public class VideoCropActivity extends BaseActivity {
    public static final String KEY_PATH = "key_path";
    /** The longest clip the editor takes, in milliseconds. */
    public static final int MAX_DURATION = 60 * 1000;
    /**
     * Number of thumbnails in the strip; each is taken at an equal time step and gets an equal
     * share of the strip's width.
     */
    private static final int FRAME_COUNT = 10;

    TextureVideoView mVideoView;
    View mCropLayout;
    RecyclerView mFrameRecycler;
    VideoCropBar mCropBar;
    TextView mCutTimeTip;

    private String mPath;
    /**
     * Filled once by loadFrames; frames that fail to decode are left out, so the list can hold
     * fewer than FRAME_COUNT.
     */
    private List<Bitmap> mFrames = new ArrayList<>();

    /**
     * GalleryActivity calls this for videos longer than MAX_DURATION.
     */
    public static void launch(Context context, String path) {
        Intent intent = new Intent(context, VideoCropActivity.class);
        intent.putExtra(KEY_PATH, path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        ButterKnife.bind(this);

        mPath = getIntent().getStringExtra(KEY_PATH);
        int duration = (int) MediaUtils.getDuration(mPath);
        // The video's length is the bar's total, and MAX_DURATION caps the range the user can
        // select.
        mCropBar.setDuration(duration, MAX_DURATION);
        mCropBar.setOnRangeChangedListener((start, end) -> showTip(start, end));
        // Shows the tip once for the bar's starting range, before any drag.
        showTip(mCropBar.getStart(), mCropBar.getEnd());

        mFrameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mFrameRecycler.setAdapter(new FrameAdapter());
        loadFrames(duration);
        try {
            mVideoView.setVideoUri(this, Uri.parse(mPath));
            mVideoView.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private void showTip(int start, int end) {
        // The tip shows whole seconds of the range, truncated: a range of 59 500 ms shows 59.
        mCutTimeTip.setText(getString(R.string.video_crop_tip, (end - start) / 1000));
    }

    /**
     * Takes FRAME_COUNT frames spread over the video for the strip under the crop bar.
     */
    private void loadFrames(int duration) {
        Flowable.<List<Bitmap>>create(emitter -> {
            List<Bitmap> frames = new ArrayList<>();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mPath);
                for (int i = 0; i < FRAME_COUNT; i++) {
                    // Frames are taken at i/FRAME_COUNT of the length, in microseconds: for a 120
                    // 000 ms video, frame 3 is at 120 000 * 1000 * 3 / 10 = 36 000 000 µs. The
                    // last one is at 9/10, never at the very end.
                    Bitmap frame = retriever.getFrameAtTime(duration * 1000L * i / FRAME_COUNT);
                    if (frame != null) {
                        frames.add(frame);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                retriever.release();
            }
            emitter.onNext(frames);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).compose(SchedulerTransformers.ioToMain())
                .subscribe(frames -> {
                    mFrames = frames;
                    mFrameRecycler.getAdapter().notifyDataSetChanged();
                }, Throwable::printStackTrace);
    }

    void onCancelClick() {
        finish();
    }

    void onDoneClick() {
        // Playback is paused so it does not run during the crop.
        mVideoView.pause();
        // The range is read on the main thread before the work moves to another thread, so the
        // crop uses these fixed values.
        int start = mCropBar.getStart();
        int end = mCropBar.getEnd();
        showProgressDialog(R.string.video_cropping);
        Flowable.<String>create(emitter -> {
            // A timestamp in the name gives each crop its own file.
            String out = BitmapUtils2.getDirectory(3) + System.currentTimeMillis() + "_crop.mp4";
            cropVideo(mPath, out, start * 1000L, end * 1000L);
            emitter.onNext(out);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).compose(SchedulerTransformers.ioToMain())
                .subscribe(out -> {
                    dismissProgressDialog();
                    VideoDraft draft = new VideoDraft();
                    draft.videoPath = out;
                    draft.isKeepVoice = true;
                    VideoEditActivity.launch(this, draft, null);
                    finish();
                }, e -> {
                    // The progress dialog is removed and the screen stays open so the user can try
                    // again.
                    e.printStackTrace();
                    dismissProgressDialog();
                    ToastUtils.showToast(R.string.video_combine_failed);
                });
    }

    /**
     * Copies the samples of every track between startUs and endUs into outPath, starting from the
     * key frame before startUs.
     */
    static void cropVideo(String path, String outPath, long startUs, long endUs) throws IOException {
        // Every track is selected, so readSampleData walks the samples of all tracks in time
        // order, and each sample goes to its muxer track through the tracks map.
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            extractor.setDataSource(path);
            int[] tracks = new int[extractor.getTrackCount()];
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Every track must be added before muxer.start; tracks[i] holds the muxer index
                // for extractor track i.
                tracks[i] = muxer.addTrack(format);
                extractor.selectTrack(i);
            }
            muxer.start();
            // Seeking to the previous sync sample makes the copy start on a key frame, possibly a
            // little before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Time of the first copied sample; subtracting it makes output times start at 0, so
            // samples at 30 000 000 and 30 040 000 µs are written at 0 and 40 000.
            long first = -1;
            int size;
            // The loop ends at end of input or at the first sample past endUs, whichever track
            // that sample belongs to.
            while ((size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() <= endUs) {
                if (first < 0) {
                    first = extractor.getSampleTime();
                }
                info.set(0, size, extractor.getSampleTime() - first, extractor.getSampleFlags());
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop finishes the file; the releases in finally run on success and on failure alike.
            muxer.stop();
        } finally {
            muxer.release();
            extractor.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped when the screen is destroyed so the video view stops decoding.
        mVideoView.stopPlayback();
    }

    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each cell is one FRAME_COUNT-th of the strip's width, so a full set of frames spans
            // it exactly.
            view.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() / FRAME_COUNT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(mFrames.get(position));
        }

        @Override
        public int getItemCount() {
            // Zero until loadFrames delivers, so the strip stays empty until then.
            return mFrames.size();
        }
    }
}
