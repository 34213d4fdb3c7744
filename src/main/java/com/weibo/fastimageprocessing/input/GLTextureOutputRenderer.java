/*
 * Renders a frame into an offscreen framebuffer, can run CPU beauty filters and a GPU filter on
 * the result, and passes the final texture to every registered target. drawFrame creates the
 * framebuffer and two output textures through initFBO once the size is non-zero. It draws while
 * that framebuffer is bound. When a beauty or face level is set, it reads the pixels back and
 * chains smoothing, whitening and face shrinking, each of which first converts RGBA to NV21. The
 * level fields are set through the update methods and read on each frame, and the target list is
 * guarded by listLock.
 */
package com.weibo.fastimageprocessing.input;

import android.opengl.GLES20;
import android.util.Log;

import com.cv.beautifyapi.CVConvertFormat;
import com.sensetime.stmobile.STImageFilterNative;
import com.weibo.fastimageprocessing.GLRenderer;
import com.weibo.fastimageprocessing.output.GLTextureInputRenderer;
import com.weibo.fastimageprocessing.util.CVBeautyUtil;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GLTextureOutputRenderer
  extends GLRenderer
{
  private static final float BEAUTY_SHRINK_FACE_MULTIPLE = 0.06F;
  private static final float BEAUTY_SMOOTH_MULTIPLE = 0.6F;
  private static final float BEAUTY_WHITE_MULTIPLE = -0.08F;
  protected int[] depthRenderBuffer;
  /**
   * Set by markAsDirty and initFBO. drawFrame renders only while it is true and never resets it,
   * so frames count as new until clearDirty is called.
   */
  private boolean dirty;
  protected int[] frameBuffer;
  private final Object listLock = new Object();
  private int mBeautyLevel = 0;
  protected CVBeautyUtil mCvBeautify;
  /**
   * Size seen on the last drawFrame. It is compared with getWidth and getHeight to flag a size
   * change through mIsChangeSize.
   */
  private int mCurrentPreviewHeight;
  private int mCurrentPreviewWidth;
  private int mFaceLevel = 0;
  private int mGPUBeautyLevel = 0;
  private boolean mIsChangeSize;
  /**
   * Orientation code passed to cvBeautifyShrinkFace. The default 2 is the code setOrientation
   * gives for 0 degrees.
   */
  private int mOrientation = 2;
  /**
   * Outputs of the three CPU stages. Each is replaced on every call and may feed the next stage or
   * be uploaded to texture_out[1].
   */
  private ByteBuffer mShrinkEffectBuffer;
  private ByteBuffer mSmoothEffectBuffer;
  protected STImageFilterNative mStImageFilterNative;
  /**
   * Copy-on-write, so iterating in drawFrame works on a snapshot even if targets change during the
   * loop.
   */
  private List<GLTextureInputRenderer> targets = new CopyOnWriteArrayList<GLTextureInputRenderer>();
  /**
   * Two output textures: index 1 is the framebuffer's colour attachment and receives the CPU
   * filter output; index 0 receives the GPU filter result.
   */
  protected int[] texture_out;
  private ByteBuffer mWhiteEffectBuffer;
  
  public GLTextureOutputRenderer()
  {
    // The GPU filter level starts above zero, so drawFrame runs the GPU pass whenever
    // mStImageFilterNative is also set.
    this.mGPUBeautyLevel = 2;
  }
  
  /**
   * Converts the RGBA frame to BGRA and then to NV21, runs face shrinking into a new
   * width*height*4 buffer held in mShrinkEffectBuffer, and returns the library result, which
   * drawFrame treats as success only when it is 0. The strength is 1 - 0.06 * mFaceLevel; for
   * example, level 5 gives 0.7. buffer must be array-backed because buffer.array() is read
   * directly. An OutOfMemoryError from the large arrays becomes -1, so drawFrame falls back to the
   * previous stage.
   */
  private int beautyShrinkFace(ByteBuffer buffer, int width, int height)
  {
    int result;
    try
    {
      byte[] rgbaBytes = new byte[width * height * 4];
      // NV21 has a full Y plane plus interleaved VU at quarter size, hence width*height*3/2.
      // drawFrame passes even sizes, so the division is exact.
      byte[] yuvBytes = new byte[width * height * 3 / 2];
      CVBeautyUtil.cvColorConvert(buffer.array(), width, height, rgbaBytes, CVConvertFormat.CV_RGBA_BGRA);
      CVBeautyUtil.cvColorConvert(rgbaBytes, width, height, yuvBytes, CVConvertFormat.CV_BGRA_NV21);
      if (this.mShrinkEffectBuffer != null) {
        this.mShrinkEffectBuffer.clear();
      }
      // Replaced on every call. drawFrame reads this field only after the call returns.
      this.mShrinkEffectBuffer = ByteBuffer.allocate(width * height * 4);
      this.mShrinkEffectBuffer.position(0);
      result = this.mCvBeautify.cvBeautifyShrinkFace(yuvBytes, width, height, this.mShrinkEffectBuffer.array(), 1.0F - 0.06F * this.mFaceLevel, this.mOrientation);
    }
    catch (OutOfMemoryError error)
    {
      error.printStackTrace();
      result = -1;
    }
    return result;
  }
  
  /**
   * Follows the same conversion path as beautyShrinkFace but writes into mSmoothEffectBuffer, with
   * strength 0.6 * level; for example, level 3 gives 1.8. Returns -1 on OutOfMemoryError.
   */
  private int beautySmoothFull(ByteBuffer buffer, int width, int height, int level)
  {
    int result;
    try
    {
      byte[] rgbaBytes = new byte[width * height * 4];
      byte[] yuvBytes = new byte[width * height * 3 / 2];
      CVBeautyUtil.cvColorConvert(buffer.array(), width, height, rgbaBytes, CVConvertFormat.CV_RGBA_BGRA);
      CVBeautyUtil.cvColorConvert(rgbaBytes, width, height, yuvBytes, CVConvertFormat.CV_BGRA_NV21);
      if (this.mSmoothEffectBuffer != null) {
        this.mSmoothEffectBuffer.clear();
      }
      this.mSmoothEffectBuffer = ByteBuffer.allocate(width * height * 4);
      this.mSmoothEffectBuffer.position(0);
      result = this.mCvBeautify.cvBeautifySmoothFull(yuvBytes, width, height, this.mSmoothEffectBuffer.array(), 0.6F * level);
    }
    catch (OutOfMemoryError error)
    {
      error.printStackTrace();
      result = -1;
    }
    return result;
  }
  
  /**
   * Follows the same path again and fills mWhiteEffectBuffer. The two parameters are 1 - 0.08 *
   * level and -0.16 * level, so level 2 gives 0.84 and -0.32.
   */
  private int beautyWhiteFull(ByteBuffer buffer, int width, int height, int level)
  {
    int result;
    try
    {
      byte[] rgbaBytes = new byte[width * height * 4];
      byte[] yuvBytes = new byte[width * height * 3 / 2];
      CVBeautyUtil.cvColorConvert(buffer.array(), width, height, rgbaBytes, CVConvertFormat.CV_RGBA_BGRA);
      CVBeautyUtil.cvColorConvert(rgbaBytes, width, height, yuvBytes, CVConvertFormat.CV_BGRA_NV21);
      if (this.mWhiteEffectBuffer != null) {
        this.mWhiteEffectBuffer.clear();
      }
      this.mWhiteEffectBuffer = ByteBuffer.allocate(width * height * 4);
      this.mWhiteEffectBuffer.position(0);
      result = this.mCvBeautify.cvBeautifyWhitenAndTone(yuvBytes, width, height, this.mWhiteEffectBuffer.array(), 1.0F + -0.08F * level, -0.16F * level);
    }
    catch (OutOfMemoryError error)
    {
      error.printStackTrace();
      result = -1;
    }
    return result;
  }
  
  /**
   * Deletes any previous framebuffer, textures and depth buffer, then recreates them at getWidth x
   * getHeight and leaves the framebuffer bound. Both textures are RGBA with linear filtering and
   * edge clamping. Like every GLES20 call, this must run on the thread that owns the GL context.
   */
  private void initFBO()
  {
    if (this.frameBuffer != null)
    {
      GLES20.glDeleteFramebuffers(1, this.frameBuffer, 0);
      this.frameBuffer = null;
    }
    if (this.texture_out != null)
    {
      GLES20.glDeleteTextures(2, this.texture_out, 0);
      this.texture_out = null;
    }
    if (this.depthRenderBuffer != null)
    {
      GLES20.glDeleteRenderbuffers(1, this.depthRenderBuffer, 0);
      this.depthRenderBuffer = null;
    }
    this.frameBuffer = new int[1];
    this.texture_out = new int[2];
    this.depthRenderBuffer = new int[1];
    GLES20.glGenFramebuffers(1, this.frameBuffer, 0);
    GLES20.glGenRenderbuffers(1, this.depthRenderBuffer, 0);
    GLES20.glGenTextures(2, this.texture_out, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffer[0]);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture_out[0]);
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getWidth(), getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture_out[1]);
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getWidth(), getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.texture_out[0], 0);
    // Attaching to COLOR_ATTACHMENT0 again replaces the attachment made on the line above, so
    // drawing into this framebuffer ends up in texture_out[1].
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.texture_out[1], 0);
    GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, this.depthRenderBuffer[0]);
    // A 16-bit depth buffer of the same size gives offscreen drawing a depth attachment.
    GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, getWidth(), getHeight());
    GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, this.depthRenderBuffer[0]);
    // A rebuilt framebuffer has no content yet, so the next drawFrame has to render.
    markAsDirty();
  }
  
  /**
   * Takes both this object's monitor and listLock before adding.
   */
  public synchronized void addTarget(GLTextureInputRenderer renderer)
  {
    synchronized (this.listLock)
    {
      this.targets.add(renderer);
    }
  }
  
  public void clearDirty()
  {
    this.dirty = false;
  }
  
  public void clearTargets()
  {
    synchronized (this.listLock)
    {
      this.targets.clear();
      return;
    }
  }
  
  /**
   * Frees the GL objects after the parent's cleanup and nulls them, so a later drawFrame rebuilds
   * them through initFBO.
   */
  public void destroy()
  {
    super.destroy();
    if (this.frameBuffer != null)
    {
      GLES20.glDeleteFramebuffers(1, this.frameBuffer, 0);
      this.frameBuffer = null;
    }
    if (this.texture_out != null)
    {
      GLES20.glDeleteTextures(2, this.texture_out, 0);
      this.texture_out = null;
    }
    if (this.depthRenderBuffer != null)
    {
      GLES20.glDeleteRenderbuffers(1, this.depthRenderBuffer, 0);
      this.depthRenderBuffer = null;
    }
  }
  
  protected void drawFrame()
  {
    Log.e("Render", "drawFrame start:" + getWidth() + "x" + getHeight());
    // The framebuffer is built lazily. With a zero width or height the method returns before any
    // target is notified.
    if (this.frameBuffer == null)
    {
      if ((getWidth() == 0) || (getHeight() == 0)) {
        return;
      }
      initFBO();
    }
    // A size mismatch is only recorded here. The stored size is updated after drawing.
    if ((this.mCurrentPreviewHeight != getHeight()) || (this.mCurrentPreviewWidth != getWidth())) {
      this.mIsChangeSize = true;
    }
    boolean newFrame;
    if (this.dirty)
    {
      // Binding first sends the parent's drawing into texture_out[1] instead of the default
      // framebuffer.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffer[0]);
      super.drawFrame();
      ByteBuffer pixels = null;
      if ((this.mCvBeautify != null) && ((this.mBeautyLevel > 0) || (this.mFaceLevel > 0)))
      {
        // the CPU beauty filters work on even dimensions
        int width = getWidth();
        if (width % 2 != 0) {
          width++;
        }
        int height = getHeight();
        if (height % 2 != 0) {
          height++;
        }
        // Padded to even dimensions; for example, 641x480 reads 642x480, which is 642*480*4 =
        // 1,232,640 bytes.
        pixels = ByteBuffer.allocate(width * height * 4);
        pixels.position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
      }
      // Restores the default framebuffer before the CPU filters and the upload.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      if ((this.mCvBeautify != null) && ((this.mBeautyLevel > 0) || (this.mFaceLevel > 0)))
      {
        int width = getWidth();
        if (width % 2 != 0) {
          width++;
        }
        int height = getHeight();
        if (height % 2 != 0) {
          height++;
        }
        // The chain order is smooth, then white, then shrink. Each stage takes the buffer of the
        // last stage that succeeded, or the raw pixels if smoothing failed. If every stage fails,
        // nothing is uploaded and texture_out[1] keeps the unfiltered frame.
        if ((this.mBeautyLevel > 0) && (this.mFaceLevel > 0))
        {
          if (beautySmoothFull(pixels, width, height, this.mBeautyLevel) == 0)
          {
            if (beautyWhiteFull(this.mSmoothEffectBuffer, width, height, this.mBeautyLevel) == 0)
            {
              if (beautyShrinkFace(this.mWhiteEffectBuffer, width, height) == 0) {
                loadTexture(this.mShrinkEffectBuffer, width, height, this.texture_out[1]);
              } else {
                loadTexture(this.mWhiteEffectBuffer, width, height, this.texture_out[1]);
              }
            }
            else if (beautyShrinkFace(this.mSmoothEffectBuffer, width, height) == 0)
            {
              loadTexture(this.mShrinkEffectBuffer, width, height, this.texture_out[1]);
            }
            else
            {
              loadTexture(this.mSmoothEffectBuffer, width, height, this.texture_out[1]);
            }
          }
          else if (beautyWhiteFull(pixels, width, height, this.mBeautyLevel) == 0)
          {
            if (beautyShrinkFace(this.mWhiteEffectBuffer, width, height) == 0) {
              loadTexture(this.mShrinkEffectBuffer, width, height, this.texture_out[1]);
            } else {
              loadTexture(this.mWhiteEffectBuffer, width, height, this.texture_out[1]);
            }
          }
          else if (beautyShrinkFace(pixels, width, height) == 0)
          {
            loadTexture(this.mShrinkEffectBuffer, width, height, this.texture_out[1]);
          }
        }
        else if (this.mBeautyLevel > 0)
        {
          if (beautySmoothFull(pixels, width, height, this.mBeautyLevel) == 0)
          {
            if (beautyWhiteFull(this.mSmoothEffectBuffer, width, height, this.mBeautyLevel) == 0) {
              loadTexture(this.mWhiteEffectBuffer, width, height, this.texture_out[1]);
            } else {
              loadTexture(this.mSmoothEffectBuffer, width, height, this.texture_out[1]);
            }
          }
          else if (beautyWhiteFull(pixels, width, height, this.mBeautyLevel) == 0)
          {
            loadTexture(this.mWhiteEffectBuffer, width, height, this.texture_out[1]);
          }
        }
        else if ((this.mFaceLevel > 0) && (beautyShrinkFace(pixels, width, height) == 0))
        {
          loadTexture(this.mShrinkEffectBuffer, width, height, this.texture_out[1]);
        }
      }
      // The GPU filter reads texture_out[1] and writes texture_out[0]. Blending is switched off
      // around the call and always switched on afterwards.
      if ((this.mStImageFilterNative != null) && (this.mGPUBeautyLevel > 0))
      {
        GLES20.glDisable(GLES20.GL_BLEND);
        this.mStImageFilterNative.processTexture(this.texture_out[1], getWidth(), getHeight(), this.texture_out[0]);
        GLES20.glEnable(GLES20.GL_BLEND);
      }
      // newFrame tells targets whether this call produced a newly drawn texture.
      newFrame = true;
    }
    else
    {
      newFrame = false;
    }
    if (this.mIsChangeSize)
    {
      this.mCurrentPreviewWidth = getWidth();
      this.mCurrentPreviewHeight = getHeight();
      this.mIsChangeSize = false;
    }
    // Held while iterating, so add, remove and clear calls wait until every target is notified.
    synchronized (this.listLock)
    {
      for (GLTextureInputRenderer renderer : this.targets)
      {
        if (renderer != null)
        {
          // Targets receive texture_out[0] when the GPU filter is active and texture_out[1]
          // otherwise, which is where the final image was written.
          if ((this.mStImageFilterNative != null) && (this.mGPUBeautyLevel > 0))
          {
            renderer.newTextureReady(this.texture_out[0], this, newFrame);
            continue;
          }
          renderer.newTextureReady(this.texture_out[1], this, newFrame);
        }
      }
    }
  }
  
  public int getBeautyLevel()
  {
    return this.mBeautyLevel;
  }
  
  public int getFaceLevel()
  {
    return this.mFaceLevel;
  }
  
  public int getGPUBeautyLevel()
  {
    return this.mGPUBeautyLevel;
  }
  
  /**
   * Exposes the lock that guards targets, so callers can hold it across several list operations.
   */
  public Object getLockObject()
  {
    return this.listLock;
  }
  
  /**
   * Returns the live list itself, not a copy.
   */
  public List<GLTextureInputRenderer> getTargets()
  {
    return this.targets;
  }
  
  /**
   * Rebuilds the framebuffer and textures at the new size; initFBO deletes the old ones first.
   */
  protected void handleSizeChange()
  {
    initFBO();
  }
  
  public void markAsDirty()
  {
    this.dirty = true;
  }
  
  public void removeTarget(GLTextureInputRenderer renderer)
  {
    synchronized (this.listLock)
    {
      this.targets.remove(renderer);
      return;
    }
  }
  
  public void setOrientation(int orientation)
  {
    // Maps degrees to the orientation code passed to cvBeautifyShrinkFace. 0 and 360 share a
    // code, and any other angle gives -1.
    switch (orientation)
    {
    default: 
      this.mOrientation = -1;
      return;
    case 90: 
      this.mOrientation = 1;
      return;
    case 270: 
      this.mOrientation = 3;
      return;
    case 180: 
      this.mOrientation = 0;
      return;
    case 360: 
      this.mOrientation = 2;
      return;
    case 0: 
      this.mOrientation = 2;
      return;
    }
  }
  
  /**
   * Takes effect on the next drawFrame. Any value above 0 turns on CPU smoothing and whitening,
   * which also need mCvBeautify to be set.
   */
  public void updateBeautyLevel(int level)
  {
    this.mBeautyLevel = level;
  }
  
  /**
   * Any value above 0 turns on face shrinking; for example, level 10 gives a strength of 1 - 0.6 =
   * 0.4.
   */
  public void updateFaceLevel(int level)
  {
    this.mFaceLevel = level;
  }
  
  /**
   * Stores the level and pushes three parameters to the GPU filter: level/5 for params 1 and 2,
   * and level/10 for param 3, so level 2 gives 0.4, 0.4 and 0.2. Level 0 skips the GPU pass in
   * drawFrame.
   */
  public void updateGPUBeautyLevel(int level)
  {
    this.mGPUBeautyLevel = level;
    if (this.mStImageFilterNative != null)
    {
      this.mStImageFilterNative.setParam(1, level / 5.0F);
      this.mStImageFilterNative.setParam(3, level / 10.0F);
      this.mStImageFilterNative.setParam(2, level / 5.0F);
    }
  }
}
