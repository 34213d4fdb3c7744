/*
 * Feeds a shader extra textures built from bitmaps, next to the input texture handled by
 * BasicFilter. The bitmaps come from the constructor, from resource ids, from file or asset paths,
 * or from one row of a table of resource-id sets chosen with setIndex. Each time a frame arrives,
 * newTextureReady decodes any missing or recycled bitmaps, uploads all bitmaps as new textures,
 * deletes the previous ones and draws. initShaderHandles looks up one uniform location per extra
 * image, and passShaderValues binds each extra texture to its own texture unit.
 */
package com.weibo.fastimageprocessing.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.helper.ImageHelper;
import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;

import java.io.InputStream;

public class MultiBmpInputFilter extends BasicFilter {

  /***
   * Variable declare
   **/

  protected Bitmap[] mBitmaps;
  /**
   * mTextures holds the GL texture ids of the extra images and mTextureHandles their uniform
   * locations, both indexed like mBitmaps.
   */
  protected int[] mTextures, mTextureHandles;
  /**
   * Textures replaced by setIndex wait here until the next newTextureReady or destroy deletes
   * them.
   */
  private int[] mStaleTextures;
  /**
   * Counts the input texture plus the extra images, so 1 means no extra images and three bitmaps
   * give 4.
   */
  protected int mTextureNum = 1;

  protected Context mContext;
  protected int[] mResources;
  /**
   * Rows of resource ids; setIndex swaps mResources to one row and getIndexCount reports how many
   * rows there are.
   */
  protected int[][] mResourcesArray;
  protected String[] mPaths;

  /***
   * Init
   **/

  public MultiBmpInputFilter() {

  }

  public MultiBmpInputFilter(Bitmap[] bitmaps) {
    if (bitmaps != null) {
      mTextureNum = bitmaps.length + 1;
      mTextureHandles = new int[bitmaps.length];
      mTextures = new int[bitmaps.length];
      mBitmaps = bitmaps;
    } else {
      mTextureNum = 1;
    }
  }

  /***
   * Release resources
   **/

  @Override
  public void destroy() {
    super.destroy();
    if (mTextures != null) {
      for (int i = 0; i < mTextures.length; i++) {
        if (mTextures[i] != 0) {
          // Ids of 0 are skipped and each deleted slot is zeroed, so a second destroy deletes
          // nothing twice.
          GLES20.glDeleteTextures(1, new int[]{mTextures[i]}, 0);
          mTextures[i] = 0;
        }
      }
    }
    if (mStaleTextures != null) {
      GLES20.glDeleteTextures(mStaleTextures.length, mStaleTextures, 0);
      mStaleTextures = null;
    }
    // Bitmaps passed into the constructor are recycled here too.
    if (mBitmaps != null) {
      for (Bitmap bitmap : mBitmaps) {
        if (bitmap != null && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }
    }
  }

  /***
   * Get
   **/

  public int getIndexCount() {
    if (mResourcesArray != null) {
      return mResourcesArray.length;
    }
    // Without a table of rows the filter counts as a single image set.
    return 1;
  }


  /***
   * To override
   **/

  @Override
  protected void initShaderHandles() {
    super.initShaderHandles();
    // Extra image i uses the uniform inputImageTexture(i+2), so the first extra image maps to
    // inputImageTexture2.
    for (int i = 0; i < mTextureNum - 1; i++) {
      mTextureHandles[i] = GLES20.glGetUniformLocation(programHandle,
          "inputImageTexture" + (i + 2));
    }
  }

  /**
   * Decodes without scaling. Asset URIs are read through the Context's AssetManager, and other
   * paths go straight to decodeFile. Any failure yields null.
   */
  protected Bitmap loadImage(String path) {
    Bitmap bitmap = null;
    InputStream in = null;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inScaled = false;
      options.inDither = false;
      options.inInputShareable = true;
      options.inPurgeable = true;
      if (path.startsWith("file:///android_asset/")) {
        in = mContext.getAssets()
            .open(path.replace("file:///android_asset/", ""));
      } else if (path.startsWith("file:///")) {
        return BitmapFactory
            .decodeFile(path.replace("file:///", ""), options);
      } else {
        return BitmapFactory.decodeFile(path, options);
      }
      if (in != null) {
        bitmap = BitmapFactory.decodeStream(in, null, options);
      } else {
        return null;
      }
    } catch (Exception e1) {
      // Any exception, including a missing asset, returns null, and the stream is still closed in
      // finally.
      e1.printStackTrace();
      return null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return bitmap;
  }

  @Override
  public void newTextureReady(int texture_in, final GLTextureOutputRenderer source,
      boolean newData) {
    if (newData) {
      markAsDirty();
    }
    this.texture_in = texture_in;
    // Textures replaced by setIndex are deleted before new ones are made.
    if (mStaleTextures != null) {
      GLES20.glDeleteTextures(mStaleTextures.length, mStaleTextures, 0);
      mStaleTextures = null;
    }
    if (mTextureNum > 1) {
      try {
        // Only null or recycled slots are decoded, so the first frame after setImages or setIndex
        // loads every image and later frames reuse the bitmaps.
        for (int i = 0; i < mTextures.length; i++) {
          if (mBitmaps[i] == null || mBitmaps[i].isRecycled()) {
            if (mResources != null) {
              BitmapFactory.Options options = new BitmapFactory.Options();
              options.inScaled = false;
              options.inDither = false;
              options.inInputShareable = true;
              options.inPurgeable = true;
              mBitmaps[i] = BitmapFactory
                  .decodeResource(mContext.getResources(), mResources[i],
                      options);
            } else if (mPaths != null) {
              mBitmaps[i] = loadImage(mPaths[i]);
            }
          }
        }
      } catch (OutOfMemoryError error) {
        error.printStackTrace();
      }
      // Every frame uploads fresh textures from the bitmaps and then deletes the old ids. Slots
      // without a bitmap stay 0, which glDeleteTextures ignores.
      int[] textures = new int[mTextures.length];
      for (int i = 0; i < mTextures.length; i++) {
        if (mBitmaps[i] != null && !mBitmaps[i].isRecycled()) {
          textures[i] = ImageHelper.bitmapToTexture(mBitmaps[i]);
        }
      }
      GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
      mTextures = textures;

    }
    // The output size follows the source frame.
    setWidth(source.getWidth());
    setHeight(source.getHeight());
    onDrawFrame();
  }

  @Override
  protected void passShaderValues() {
    super.passShaderValues();
    // Extra image i is bound to texture unit GL_TEXTURE1+i with sampler value i+1, so the second
    // image uses unit 2.
    for (int i = 0; i < mTextureNum - 1; i++) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
      GLES20.glUniform1i(mTextureHandles[i], (i + 1));
    }
  }

  /***
   * To extends
   **/

  public void setImages(Context context, int[] resources) {
    mContext = context;
    // A null array leaves the earlier images in place and only replaces the Context.
    if (resources != null) {
      mTextureNum = resources.length + 1;
      mTextureHandles = new int[resources.length];
      mTextures = new int[resources.length];
      mBitmaps = new Bitmap[resources.length];
      mResources = resources;
    }
  }

  public void setImages(Context context, String[] paths) {
    mContext = context;
    if (paths != null) {
      mTextureNum = paths.length + 1;
      mTextureHandles = new int[paths.length];
      mTextures = new int[paths.length];
      mBitmaps = new Bitmap[paths.length];
      mPaths = paths;
    }
  }

  public void setImages(Context context, int[][] resourcesArray) {
    mContext = context;
    if (resourcesArray != null) {
      mResourcesArray = resourcesArray;
      // Starts from row 0; setIndex switches to another row.
      mResources = resourcesArray[0];
      mTextureNum = mResources.length + 1;
      mTextureHandles = new int[mResources.length];
      mTextures = new int[mResources.length];
      mBitmaps = new Bitmap[mResources.length];
    }
  }

  public void setIndex(int index) {
    // The call is ignored when there is no table or the index is negative or past the last row.
    if (mResourcesArray != null && index >= 0 && index < mResourcesArray.length) {
      // The old textures are not deleted here; they are parked and freed at the next frame.
      if (mTextures != null && mStaleTextures == null) {
        mStaleTextures = mTextures;
      }
      mResources = mResourcesArray[index];
      mTextureNum = mResources.length + 1;
      mTextureHandles = new int[mResources.length];
      mTextures = new int[mResources.length];
      // Empty bitmap slots make the next frame decode the new row.
      mBitmaps = new Bitmap[mResources.length];
    }
  }

}
