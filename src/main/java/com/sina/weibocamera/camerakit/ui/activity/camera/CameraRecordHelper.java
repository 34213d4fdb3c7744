package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.sina.weibocamera.camerakit.process.CameraProcessExt;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.weibo.mediakit.MediaFormats;
import com.weibo.mediakit.MediaProcessor;
import com.weibo.mediakit.codec.VideoEncoder;
import com.weibo.mediakit.muxer.MediaMuxerWrapper;
import com.weibo.mediakit.util.MediaCodecUtil;

import java.nio.ByteBuffer;

/**
 * Records one part of a video at a time through the camera's processing: while a part records,
 * the frame the pipeline draws (filter, beauty and sticker as shown) is read back 25 times a
 * second and encoded, and the microphone is encoded to AAC beside it, both into the part's MP4.
 * The encoding runs on a thread of its own.
 */
public class CameraRecordHelper {
    private static final long FRAME_INTERVAL_MS = 40;
    private static final long TIMEOUT_US = 10000;

    public interface RecordListener {
        /**
         * A part ended after durationMs; path is its file, or null when nothing could be written.
         */
        void onPartRecorded(String path, long durationMs);
    }

    private final CameraProcessExt mProcessing;
    private final HandlerThread mThread = new HandlerThread("CameraRecorder");
    private final Handler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mRecording;
    private long mStartTime;

    // used on the recording thread only
    private String mPath;
    private int mWidth;
    private int mHeight;
    private boolean mSemiPlanar;
    private long mStartNanos;
    private boolean mFramePending;
    private MediaMuxerWrapper mMuxer;
    private VideoEncoder mEncoder;
    private AudioThread mAudio;

    public CameraRecordHelper(CameraProcessExt processing) {
        mProcessing = processing;
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * How long the part being recorded has run, in milliseconds.
     */
    public long getDuration() {
        return mRecording ? SystemClock.elapsedRealtime() - mStartTime : 0;
    }

    /**
     * Starts a part of width x height (even numbers); stop() ends it.
     */
    public void start(final int width, final int height) {
        if (mRecording) {
            return;
        }
        mRecording = true;
        mStartTime = SystemClock.elapsedRealtime();
        final String path = BitmapUtils2.getDirectory(3) + ListUtils.generateId() + ".mp4";
        mHandler.post(() -> open(path, width, height));
    }

    /**
     * Ends the part; the listener hears on the main thread once its file is written.
     */
    public void stop(final RecordListener listener) {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        final long duration = SystemClock.elapsedRealtime() - mStartTime;
        mHandler.post(() -> {
            final String path = close();
            mMainHandler.post(() -> listener.onPartRecorded(path, duration));
        });
    }

    public void release() {
        mHandler.post(() -> {
            close();
            mThread.quit();
        });
    }

    private void open(String path, int width, int height) {
        mPath = path;
        mWidth = width;
        mHeight = height;
        mFramePending = false;
        try {
            int colorFormat = MediaFormats.selectColorFormat();
            mSemiPlanar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            mAudio = AudioThread.create();
            mMuxer = new MediaMuxerWrapper(path, mAudio != null ? 2 : 1);
            final MediaMuxerWrapper muxer = mMuxer;
            mEncoder = new VideoEncoder(MediaFormats.createDefaultVideoFormat(width, height, colorFormat), muxer);
            mEncoder.setListener((buffer, info) -> muxer.writeSampleData(MediaMuxerWrapper.TrackType.VIDEO, buffer, info));
            mStartNanos = System.nanoTime();
            if (mAudio != null) {
                // The frames begin once the sound track is in the file, so the first (key) frame
                // is not dropped before the muxer starts.
                mAudio.begin(muxer, () -> mHandler.post(mFrameTick));
            } else {
                mHandler.post(mFrameTick);
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    /**
     * @return the part's file, or null when no frame reached it
     */
    private String close() {
        mHandler.removeCallbacks(mFrameTick);
        if (mAudio != null) {
            mAudio.finish();
            mAudio = null;
        }
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
        boolean written = false;
        if (mMuxer != null) {
            written = mMuxer.isStarted();
            try {
                mMuxer.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
                written = false;
            }
            mMuxer = null;
        }
        String path = mPath;
        mPath = null;
        if (!written) {
            FileUtils.deleteFile(path);
            return null;
        }
        return path;
    }

    /**
     * Asks the pipeline for its frame; one read-back at a time, the rest are skipped.
     */
    private final Runnable mFrameTick = new Runnable() {
        @Override
        public void run() {
            if (mEncoder == null) {
                return;
            }
            if (!mFramePending) {
                mFramePending = true;
                final long ptsUs = (System.nanoTime() - mStartNanos) / 1000;
                mProcessing.getOutputBitmap(bitmap -> mHandler.post(() -> encodeFrame(bitmap, ptsUs)), mWidth, mHeight);
            }
            mHandler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    private void encodeFrame(Bitmap bitmap, long ptsUs) {
        mFramePending = false;
        if (mEncoder == null || bitmap == null) {
            return;
        }
        int[] argb = new int[mWidth * mHeight];
        bitmap.getPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
        bitmap.recycle();
        byte[] yuv = new byte[mWidth * mHeight * 3 / 2];
        MediaProcessor.toYuv420(argb, mWidth, mHeight, mSemiPlanar, yuv);
        mEncoder.encode(yuv, yuv.length, ptsUs);
    }

    /**
     * Reads the microphone and encodes it to AAC into the part's sound track.
     */
    private static class AudioThread extends Thread {
        private final AudioRecord mRecord;
        private final int mBufferSize;
        private MediaCodec mCodec;
        private MediaMuxerWrapper mMuxer;
        private Runnable mOnTrackReady;
        private volatile boolean mStop;

        private AudioThread(AudioRecord record, int bufferSize) {
            super("CameraRecorderAudio");
            mRecord = record;
            mBufferSize = bufferSize;
        }

        /**
         * @return null when the microphone can't be had (no permission, or in use)
         */
        static AudioThread create() {
            int channel = AudioFormat.CHANNEL_IN_STEREO;
            int size = AudioRecord.getMinBufferSize(MediaFormats.sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);
            if (size <= 0) {
                return null;
            }
            AudioRecord record;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, MediaFormats.sampleRate, channel,
                        AudioFormat.ENCODING_PCM_16BIT, size * 2);
            } catch (RuntimeException e) {
                return null;
            }
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return null;
            }
            return new AudioThread(record, size);
        }

        /**
         * Starts the encoder and the microphone; onTrackReady runs once the sound track is in the
         * file.
         */
        void begin(MediaMuxerWrapper muxer, Runnable onTrackReady) throws Exception {
            mMuxer = muxer;
            mOnTrackReady = onTrackReady;
            mCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            mCodec.configure(MediaFormats.createAudioFormat(MediaFormats.sampleRate, MediaFormats.channelCount), null,
                    null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mCodec.start();
            mRecord.startRecording();
            start();
        }

        @Override
        public void run() {
            byte[] pcm = new byte[mBufferSize];
            long frames = 0;
            int frameSize = 2 * MediaFormats.channelCount;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            try {
                while (!mStop) {
                    int read = mRecord.read(pcm, 0, pcm.length);
                    for (int offset = 0; offset < read; ) {
                        int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
                        if (index >= 0) {
                            ByteBuffer input = MediaCodecUtil.getInputBuffer(mCodec, index);
                            input.clear();
                            int size = Math.min(read - offset, input.capacity());
                            input.put(pcm, offset, size);
                            long ptsUs = (frames + offset / frameSize) * 1000000L / MediaFormats.sampleRate;
                            mCodec.queueInputBuffer(index, 0, size, ptsUs, 0);
                            offset += size;
                        }
                        drain(info);
                    }
                    if (read > 0) {
                        frames += read / frameSize;
                    }
                }
                // what the encoder still holds goes into the file before it stops
                int index = mMuxer.isStarted() ? mCodec.dequeueInputBuffer(TIMEOUT_US) : -1;
                if (index >= 0) {
                    mCodec.queueInputBuffer(index, 0, 0, frames * 1000000L / MediaFormats.sampleRate,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                        drain(info);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                mRecord.stop();
                mRecord.release();
                mCodec.stop();
                mCodec.release();
            }
        }

        private void drain(MediaCodec.BufferInfo info) {
            for (;;) {
                int index = mCodec.dequeueOutputBuffer(info, 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mMuxer.setTrackFormat(MediaMuxerWrapper.TrackType.AUDIO, mCodec.getOutputFormat());
                    mOnTrackReady.run();
                } else if (index >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        mMuxer.writeSampleData(MediaMuxerWrapper.TrackType.AUDIO,
                                MediaCodecUtil.getOutputBuffer(mCodec, index), info);
                    }
                    mCodec.releaseOutputBuffer(index, false);
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return;
                }
            }
        }

        /**
         * Stops reading and waits for the thread to end.
         */
        void finish() {
            if (getState() == State.NEW) {
                mRecord.release();
                if (mCodec != null) {
                    mCodec.release();
                }
                return;
            }
            mStop = true;
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
