/*
 * Supplies a Bitmap as the source texture for the pipeline. setImage only records the bitmap and
 * its size and flags it as new; the GL upload happens in the next drawFrame, before the parent
 * renders and filters the frame. The constructor ties the render size to the pipeline and loads
 * the initial bitmap right away if the pipeline already has a size, then again on every size
 * change. handleSizeChange rebuilds the framebuffer, a fresh CVBeautyUtil and the texture
 * coordinates, which either cover the whole texture or are scaled per axis by image size over
 * pipeline size.
 */
package com.weibo.fastimageprocessing.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.FastImageProcessingPipeline;
import com.weibo.fastimageprocessing.helper.ImageHelper;
import com.weibo.fastimageprocessing.util.CVBeautyUtil;
import com.weibo.fastimageprocessing.util.Rotation;
import com.weibo.fastimageprocessing.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ImageResourceInput
  extends GLTextureOutputRenderer
{
  private Bitmap bitmap;
  private Context context;
  private int imageHeight;
  private int imageWidth;
  /**
   * When true, the whole texture is used; when false, getTextureCords is used. Read only in
   * setTextureVertices.
   */
  private boolean isFitXY = true;
  private FastImageProcessingPipeline pipeline;
  /**
   * Set when a bitmap is stored or GL resources are destroyed, so that drawFrame uploads the
   * bitmap.
   */
  private boolean newBitmap;
  private OnBitmapLoadedListener listener;
  
  public ImageResourceInput(FastImageProcessingPipeline pPipeline, Context pContext, final Bitmap initialBitmap)
  {
    this.context = pContext;
    this.pipeline = pPipeline;
    // Each pipeline size change reapplies the render size and the constructor's bitmap, replacing
    // any bitmap set later through setImage.
    this.pipeline.setOnSizeChangedListener(new FastImageProcessingPipeline.OnSizeChangedListener() {
      public void onSizeChanged(int width, int height)
      {
        ImageResourceInput.this.setRenderSize(width, height);
        ImageResourceInput.this.setImage(initialBitmap);
      }
    });
    // Loads at once when the pipeline already reports a size, without waiting for the listener.
    if ((this.pipeline.getWidth() > 0) && (this.pipeline.getHeight() > 0))
    {
      setRenderSize(this.pipeline.getWidth(), this.pipeline.getHeight());
      setImage(initialBitmap);
    }
  }
  
  /**
   * Maps a corner coordinate: 0 becomes distance and any other value becomes 1 - distance, so both
   * edges move inward by the same amount.
   */
  private float addDistance(float coordinate, float distance)
  {
    return coordinate != 0.0F ? 1.0F - distance : distance;
  }
  
  /**
   * For an image 1000 wide shown 800 wide, ratioWidth is 1.25 and distHorizontal is (1 - 0.8) / 2
   * = 0.1, so u runs from 0.1 to 0.9. A smaller image gives a negative distance; for example, 400
   * in 800 gives -0.5, so u runs from -0.5 to 1.5. Without a sized pipeline the image size is
   * used, which gives a distance of 0.
   */
  private float[] getTextureCords(Rotation rotation)
  {
    int w;
    int h;
    if (this.pipeline != null)
    {
      w = this.pipeline.getWidth();
      h = this.pipeline.getHeight();
    }
    else
    {
      h = 0;
      w = 0;
    }
    if (w <= 0) {
      w = this.imageWidth;
    }
    if (h <= 0) {
      h = this.imageHeight;
    }
    float ratioWidth = this.imageWidth * 1.0F / w;
    float ratioHeight = this.imageHeight * 1.0F / h;
    // rotated[0..7] are read as four u, v pairs, one for each vertex.
    float[] rotated = TextureRotationUtil.getRotation(rotation, false, false);
    float distHorizontal = (1.0F - 1.0F / ratioWidth) / 2.0F;
    float distVertical = (1.0F - 1.0F / ratioHeight) / 2.0F;
    return new float[] { addDistance(rotated[0], distHorizontal), addDistance(rotated[1], distVertical), addDistance(rotated[2], distHorizontal), addDistance(rotated[3], distVertical), addDistance(rotated[4], distHorizontal), addDistance(rotated[5], distVertical), addDistance(rotated[6], distHorizontal), addDistance(rotated[7], distVertical) };
  }
  
  /**
   * bmp must not be null because its size is read here. The listener fires once for this load and
   * is then cleared.
   */
  private void loadImage(Bitmap bmp)
  {
    this.bitmap = bmp;
    this.imageWidth = bmp.getWidth();
    this.imageHeight = bmp.getHeight();
    this.newBitmap = true;
    if (this.listener != null) {
      this.listener.onBitmapLoaded(bmp);
    }
    this.listener = null;
  }
  
  /**
   * Called from drawFrame on the rendering thread. It deletes the previous input texture before
   * creating one from the bitmap, then marks the frame dirty so the parent re-renders.
   */
  private void loadTexture()
  {
    if (this.texture_in != 0) {
      GLES20.glDeleteTextures(1, new int[] { this.texture_in }, 0);
    }
    this.texture_in = ImageHelper.bitmapToTexture(this.bitmap);
    this.newBitmap = false;
    markAsDirty();
  }
  
  /**
   * Destroys the previous instance before creating a new one, so each size change leaves one
   * CVBeautyUtil live.
   */
  private void resetCvBeautify()
  {
    if (this.mCvBeautify != null) {
      this.mCvBeautify.destroy();
    }
    this.mCvBeautify = new CVBeautyUtil(this.context);
  }
  
  /**
   * Builds four coordinate buffers indexed by rotation 0, 90, 180 and 270. They are direct,
   * native-order buffers as GLES20 vertex attribute calls expect, and position(0) rewinds each
   * buffer after put.
   */
  private void setTextureVertices()
  {
    this.textureVertices = new FloatBuffer[4];
    if (this.isFitXY)
    {
      float[] normalCoords = { 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F };
      this.textureVertices[0] = ByteBuffer.allocateDirect(normalCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.textureVertices[0].put(normalCoords).position(0);
      float[] rotated90Coords = { 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F };
      this.textureVertices[1] = ByteBuffer.allocateDirect(rotated90Coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.textureVertices[1].put(rotated90Coords).position(0);
      float[] rotated180Coords = { 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F };
      this.textureVertices[2] = ByteBuffer.allocateDirect(rotated180Coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.textureVertices[2].put(rotated180Coords).position(0);
      float[] rotated270Coords = { 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F };
      this.textureVertices[3] = ByteBuffer.allocateDirect(rotated270Coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.textureVertices[3].put(rotated270Coords).position(0);
      return;
    }
    float[] coords = getTextureCords(Rotation.NORMAL);
    this.textureVertices[0] = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.textureVertices[0].put(coords).position(0);
    coords = getTextureCords(Rotation.ROTATION_90);
    this.textureVertices[1] = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.textureVertices[1].put(coords).position(0);
    coords = getTextureCords(Rotation.ROTATION_180);
    this.textureVertices[2] = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.textureVertices[2].put(coords).position(0);
    coords = getTextureCords(Rotation.ROTATION_270);
    this.textureVertices[3] = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.textureVertices[3].put(coords).position(0);
  }
  
  /**
   * Sets newBitmap so the bitmap is uploaded again when drawing resumes.
   */
  public void destroy()
  {
    super.destroy();
    if (this.texture_in != 0) {
      GLES20.glDeleteTextures(1, new int[] { this.texture_in }, 0);
      this.texture_in = 0;
    }
    this.newBitmap = true;
  }
  
  protected void drawFrame()
  {
    if (this.newBitmap) {
      loadTexture();
    }
    super.drawFrame();
  }
  
  public Bitmap getBitmap()
  {
    return this.bitmap;
  }
  
  /**
   * A setFitXY change takes effect here, because the vertices are rebuilt only on a size change.
   */
  public void handleSizeChange()
  {
    super.handleSizeChange();
    resetCvBeautify();
    setTextureVertices();
  }
  
  /**
   * Applied on the next handleSizeChange.
   */
  public void setFitXY(boolean fitXY)
  {
    this.isFitXY = fitXY;
  }
  
  public void setImage(Bitmap bmp)
  {
    loadImage(bmp);
  }
  
  /**
   * Only the next setImage call notifies this listener.
   */
  public void setOnBitmapLoadedListener(OnBitmapLoadedListener bitmapLoadedListener)
  {
    this.listener = bitmapLoadedListener;
  }
  
  public static abstract interface OnBitmapLoadedListener
  {
    public abstract void onBitmapLoaded(Bitmap loadedBitmap);
  }
}
