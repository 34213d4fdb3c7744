/*
 * Draws each component of the current sticker as a textured quad over the frame just drawn.
 * afterDrawFrame places frame-anchored components by fractions of the frame, and face-anchored
 * ones once per face at the face point, scaled by eye distance and turned by roll. runStart
 * decides whether a triggered component shows and when its run began, calling the listener on each
 * new start. drawComponent picks the image by elapsed time and maps frame pixels to clip space,
 * and getTexture uploads each image once, keeping its texture and aspect until destroy.
 */
package com.weibo.image.core.extra.render.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Pair;

import com.weibo.image.core.cache.IBitmapCache;
import com.weibo.image.core.face.Face;
import com.weibo.image.core.filter.IRequireFace;
import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.util.BitmapUtil;
import com.weibo.image.core.util.TextureBindUtil;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws the frame and then the components of a sticker over it, each at its place on the frame
 * or on every face found. A triggered component runs its animation once each time a face makes
 * its action, and the listener hears of each start.
 */
public class StickerRender extends BasicRender implements IRequireFace {

    public static class EventResult {
        public Pair<Sticker.Component, Face> mPair;

        public EventResult(Sticker.Component component, Face face) {
            mPair = new Pair<>(component, face);
        }
    }

    public interface OnStickerEventListener {
        void onEvent(EventResult eventResult);
    }

    protected Context mContext;
    protected IBitmapCache mBitmapCache;
    /**
     * Read once per draw into a local, so one draw never mixes two stickers.
     */
    private volatile Sticker mSticker;
    private OnStickerEventListener mEventListener;
    private Face[] mFaces;
    /**
     * Shared start time of untriggered components; setSticker resets it so their animations begin
     * at the first image.
     */
    private long mStartTime = SystemClock.uptimeMillis();
    private Map<Sticker.Component, Long> mRunStarts = new HashMap<>();
    /**
     * Face-anchored runs are kept per component and per index in the faces array, so each face
     * runs its own animation.
     */
    private Map<Pair<Sticker.Component, Integer>, Long> mFaceRunStarts = new HashMap<>();
    private Map<String, Integer> mTextures = new HashMap<>();
    private Map<String, Float> mAspects = new HashMap<>();
    /**
     * Pairs in order with the corners built in drawComponent: (0, 1) with the lower left, (1, 0)
     * with the upper right.
     */
    private FloatBuffer mStickerTexCoords = toBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});

    public StickerRender(Context context, IBitmapCache bitmapCache) {
        mContext = context;
        mBitmapCache = bitmapCache;
    }

    public void setSticker(Sticker sticker) {
        mSticker = sticker;
        // Runs of the previous sticker are dropped, while uploaded textures stay until destroy.
        mRunStarts.clear();
        mFaceRunStarts.clear();
        mStartTime = SystemClock.uptimeMillis();
        markAsDirty();
    }

    public Sticker getSticker() {
        return mSticker;
    }

    public void setOnStickerEventListener(OnStickerEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void setFaces(Face[] faces) {
        mFaces = faces;
        markAsDirty();
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // the animation moves on every frame
        super.newTextureReady(texture, source, true);
    }

    @Override
    protected void afterDrawFrame() {
        super.afterDrawFrame();
        Sticker sticker = mSticker;
        if (sticker == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // GL_ONE for the source treats image colour as already multiplied by alpha. The method's
        // last line sets ordinary alpha blending back and leaves blending enabled.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        Face[] faces = mFaces;
        for (Sticker.Component component : sticker.components) {
            if (component.frames == null || component.frames.isEmpty()) {
                continue;
            }
            // A frame-anchored component is started by the first face whose action flags share a
            // bit with its trigger.
            if (component.anchor == Sticker.ANCHOR_FRAME) {
                Face trigger = null;
                if (faces != null) {
                    for (Face face : faces) {
                        if (face != null && (face.mFaceAction & component.trigger) != 0) {
                            trigger = face;
                            break;
                        }
                    }
                }
                Long start = runStart(component, trigger, now);
                if (start != null) {
                    // Example: x and y of 0.5 and a width of 0.2 on a 720 by 1280 frame give a 144
                    // pixel wide image centred at (360, 640), not turned.
                    drawComponent(component, start, now, component.x * getWidth(), component.y * getHeight(),
                            component.width * getWidth(), 0f);
                }
            } else if (faces != null) {
                for (int i = 0; i < faces.length; i++) {
                    Face face = faces[i];
                    // Faces lacking the anchor point are skipped.
                    if (face == null || face.mFacePointArray == null || component.anchor >= face.mFacePointArray.length
                            || face.mFacePointArray[component.anchor] == null) {
                        continue;
                    }
                    Long start = runStart(mFaceRunStarts, new Pair<>(component, i), component,
                            (face.mFaceAction & component.trigger) != 0 ? face : null, now);
                    if (start != null) {
                        // With an eye distance of 80, an offset of (0, -1.5) puts the centre 120
                        // pixels above the point, and a width of 2 gives 160 pixels. The offset
                        // itself is not turned by the roll.
                        float unit = eyeDistance(face);
                        PointF point = face.mFacePointArray[component.anchor];
                        drawComponent(component, start, now, point.x + component.x * unit, point.y + component.y * unit,
                                component.width * unit, face.mRoll);
                    }
                }
            }
        }
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * @return when the component's animation started, or null when it is not shown now
     */
    private Long runStart(Sticker.Component component, Face trigger, long now) {
        return runStart(mRunStarts, component, component, trigger, now);
    }

    /**
     * Same as above, with the start kept in the given map under the given key.
     */
    private <K> Long runStart(Map<K, Long> runs, K key, Sticker.Component component, Face trigger, long now) {
        if (component.trigger == 0) {
            return mStartTime;
        }
        Long start = runs.get(key);
        // A run lasts frameDuration times the image count, so 100 ms and 10 images give 1000 ms,
        // and it shows to its end whatever the face does. The long cast keeps the product from
        // overflowing int.
        if (start != null && now - start < (long) component.frameDuration * component.frames.size()) {
            return start;
        }
        // With the run over and no face acting, the entry is dropped and the component hidden; a
        // face still acting starts a new run at once.
        if (trigger == null) {
            runs.remove(key);
            return null;
        }
        runs.put(key, now);
        // Called on the drawing path, once per run started.
        if (mEventListener != null) {
            mEventListener.onEvent(new EventResult(component, trigger));
        }
        return now;
    }

    private static float eyeDistance(Face face) {
        if (face.mEyeDistance > 0) {
            return face.mEyeDistance;
        }
        // Falls back to half the face box width; a result of 0 makes drawComponent skip the face.
        return face.mFaceRect != null ? face.mFaceRect.width() / 2f : 0f;
    }

    /**
     * Draws the current image of the component centred at (cx, cy), frame pixels with y down,
     * turned by the angle in degrees.
     */
    private void drawComponent(Sticker.Component component, long start, long now, float cx, float cy, float w, float angle) {
        // The image index is elapsed time divided by duration, wrapped by the image count: 350 ms
        // at 100 ms over 3 images gives 3 % 3, the first image. The floor of 1 avoids a zero
        // divisor.
        int duration = Math.max(component.frameDuration, 1);
        String uri = component.frames.get((int) ((now - start) / duration % component.frames.size()));
        int texture = getTexture(uri);
        if (texture == 0 || w <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float h = w * mAspects.get(uri);
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        // Corners around the centre are turned as x cos - y sin and x sin + y cos; with y down, a
        // positive angle turns clockwise on screen. Pixels then map to clip space: x 0 to -1, the
        // width to 1, y 0 to 1 and the height to -1.
        float[] corners = {-w / 2, h / 2, w / 2, h / 2, -w / 2, -h / 2, w / 2, -h / 2};
        float[] vertices = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float x = cx + corners[i] * cos - corners[i + 1] * sin;
            float y = cy + corners[i] * sin + corners[i + 1] * cos;
            vertices[i] = x / getWidth() * 2f - 1f;
            vertices[i + 1] = 1f - y / getHeight() * 2f;
        }
        // Stride 8 is two floats per vertex; the handles are those of the base render's program.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, toBuffer(vertices));
        GLES20.glEnableVertexAttribArray(positionHandle);
        mStickerTexCoords.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, mStickerTexCoords);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Uploads the image once; an image that can't be read gives 0 and is not tried again.
     */
    private int getTexture(String uri) {
        Integer texture = mTextures.get(uri);
        if (texture == null) {
            // The cache is tried first, and a missing or recycled bitmap is loaded again and put
            // back in it.
            Bitmap bitmap = mBitmapCache != null ? mBitmapCache.get(uri) : null;
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapUtil.loadBitmap(mContext, uri);
                if (mBitmapCache != null) {
                    mBitmapCache.put(uri, bitmap);
                }
            }
            texture = TextureBindUtil.bindBitmap(bitmap);
            mTextures.put(uri, texture);
            mAspects.put(uri, bitmap != null ? bitmap.getHeight() * 1f / bitmap.getWidth() : 1f);
        }
        return texture;
    }

    @Override
    public void destroy() {
        super.destroy();
        for (Integer texture : mTextures.values()) {
            // Entries of 0 hold no texture; clearing the maps makes a later draw upload its images
            // again.
            if (texture != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
        }
        mTextures.clear();
        mAspects.clear();
    }
}
