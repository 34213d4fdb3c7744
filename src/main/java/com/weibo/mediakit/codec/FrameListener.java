package com.weibo.mediakit.codec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Both callers hand the buffer back to the codec once onFrame returns, so copy any data needed
 * later.
 */
public interface FrameListener {

    /**
     * called when a frame is decoded or encoded.
     * @param buffer frame buffer.
     * @param info buffer meta, contains pts/size ...
     */
    void onFrame(ByteBuffer buffer, MediaCodec.BufferInfo info);
}
