/*
 * Recolours each frame through two lookup-table textures: the first where a centred mask bitmap is
 * non-transparent, the second elsewhere, blended with the original by an adjustable amount. On
 * each incoming frame, newTextureReady reloads missing table bitmaps, re-uploads the tables and
 * the mask as textures, records the source size and draws. passShaderValues binds the mask on its
 * own texture unit and sends the aspect ratios, mask size and mix. destroy releases the mask
 * texture and bitmap as well as whatever the superclass frees.
 */
package com.weibo.fastimageprocessing.filters.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.MultiBmpInputFilter;
import com.weibo.fastimageprocessing.helper.ImageHelper;
import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;

public class ShapeFilter extends MultiBmpInputFilter {

	private final String UNIFORM_MIX = "u_mix";

	protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
	protected static final String UNIFORM_MASK_ASPECT_RATIO = "u_MaskAspectRatio";
	protected static final String UNIFORM_MASK_SIZE = "u_MaskSize";

	private int aspectRatioHandle;
	private int maskAspectRatioHandle;
	private int maskSizeHandle;

	private int mixHandle;
	private float mix;

	/**
	 * Mask width over height. It stays 1.0 until newTextureReady decodes the mask, and with
	 * u_AspectRatio it sets how far the mask extends along the longer side.
	 */
	private float mMaskAspectRatio = 1.0f;
	/**
	 * Fraction of the output's shorter side that the mask spans; the constructor always overwrites
	 * the 0.75.
	 */
	private float mMaskSize = 0.75f;
	private int mMaskTextureHandle;
	private int mMaskResourceId;
	/**
	 * GL name of the mask texture, or 0 when none exists; it is deleted only when non-zero.
	 */
	private int mMaskTexture;
	private Bitmap mMaskBitmap;

	/**
	 * The shader divides by the mask size, so it is expected to be above 0.
	 */
	public ShapeFilter(Context context, int[][] images, int maskResoureId,
			float maskSize) {
		setImages(context, images);
		mMaskResourceId = maskResoureId;
		mMaskSize = maskSize;
	}

	@Override
	public void destroy() {
		super.destroy();
		// Zeroing the name stops a second destroy from deleting it again, and clearing the bitmap
		// makes the next newTextureReady decode the mask afresh.
		if (mMaskTexture != 0) {
			GLES20.glDeleteTextures(1, new int[] { mMaskTexture }, 0);
			mMaskTexture = 0;
		}
		if (mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
			mMaskBitmap.recycle();
		}
		mMaskBitmap = null;
	}

	// Uses the first lookup table where the centred mask is opaque and the second one elsewhere.
	@Override
	protected String getFragmentShader() {
		// The mask coordinate maps the centred rectangle holding the mask onto 0..1 and flips y.
		// For a 1920 by 1080 output (u_AspectRatio 0.5625), a square mask and u_MaskSize 0.75, the
		// rectangle spans y 0.125..0.875 and x 0.289..0.711. The mask therefore covers 0.75 of the
		// height and keeps its shape. Pixels outside the rectangle always take the second table,
		// whatever the sampler returns beyond 0..1. Table lookup uses the 12 by 12 grid: blue
		// picks and blends two cells, red and green the point within each.
		return "precision highp float;\n" +
				"uniform sampler2D inputImageTexture;\n" + // original
				"uniform sampler2D inputImageTexture2;\n" + // lookup table inside the mask
				"uniform sampler2D inputImageTexture3;\n" + // lookup table outside the mask
				"uniform sampler2D inputImageTexture4;\n" + // mask
				"uniform float u_AspectRatio;\n" +
				"uniform float u_MaskAspectRatio;\n" +
				"uniform float u_MaskSize;\n" +
				"varying vec2 textureCoordinate;\n" +
				"uniform float u_mix;\n" +

				"void main(){\n" +
				"  highp vec2 texture2coord;" +
				"  if (u_AspectRatio < 1.0) {"
				+ "     texture2coord = vec2((textureCoordinate.x - (1.0 - u_MaskSize * u_MaskAspectRatio * u_AspectRatio) / 2.0) / u_MaskSize / u_MaskAspectRatio / u_AspectRatio,(1.0 - textureCoordinate.y - (1.0 - u_MaskSize) / 2.0) / u_MaskSize);\n"
				+ "  } else {"
				+ "     texture2coord = vec2((textureCoordinate.x - (1.0 - u_MaskSize) / 2.0) / u_MaskSize,(1.0 - textureCoordinate.y - (1.0 - u_MaskSize / u_MaskAspectRatio / u_AspectRatio) / 2.0) / u_MaskSize * u_MaskAspectRatio * u_AspectRatio);\n"
				+ "  }" +
				"  highp vec4 maskColor = texture2D(inputImageTexture4,texture2coord);\n"
				+ "  highp vec4 texColour = texture2D(inputImageTexture,textureCoordinate);\n"
				+ "  highp float minv = 0.01;\n"
				+ "  highp float maxv = 0.99;\n"
				+ "  highp float blueColor = clamp(texColour.b, minv, maxv) * (12.0 * 12.0 - 1.0);\n"
				+ "  highp vec2 quad1;\n"
				+ "  quad1.y = floor(floor(blueColor) / 12.0);\n"
				+ "  quad1.x = floor(blueColor) - (quad1.y * 12.0);\n"
				+ "  highp vec2 quad2;\n"
				+ "  quad2.y = floor(ceil(blueColor) / 12.0);\n"
				+ "  quad2.x = ceil(blueColor) - (quad2.y * 12.0);\n"
				+ "  highp vec2 texPos1;\n"
				+ "  texPos1.x = (quad1.x * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.r);\n"
				+ "  texPos1.y = (quad1.y * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.g);\n"
				+ "  highp vec2 texPos2;\n"
				+ "  texPos2.x = (quad2.x * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.r);\n"
				+ "  texPos2.y = (quad2.y * 1.0/12.0) + 0.5/1728.0 + ((1.0/12.0 - 1.0/1728.0) * texColour.g);\n"
				+ "  highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n"
				+ "  highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n"
				+ "  highp vec4 newColor3 = texture2D(inputImageTexture3, texPos1);\n"
				+ "  highp vec4 newColor4 = texture2D(inputImageTexture3, texPos2);\n"
				+ "  highp vec4 newColorMix = mix(newColor1, newColor2, fract(blueColor));\n"
				+ "  highp vec4 newColorMix2 = mix(newColor3, newColor4, fract(blueColor));\n"
				+ "  if (u_AspectRatio < 1.0) {"
				+ "     if (maskColor.a > 0.0 && textureCoordinate.y > (1.0 - u_MaskSize) / 2.0 && textureCoordinate.y < u_MaskSize + (1.0 - u_MaskSize) / 2.0"
				+ "&& textureCoordinate.x > (1.0 - u_MaskSize * u_MaskAspectRatio * u_AspectRatio) / 2.0 && textureCoordinate.x < 1.0 - (1.0 - u_MaskSize * u_MaskAspectRatio * u_AspectRatio) / 2.0) {"
				+ "         gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n"
				+ "     } else {"
				+ "         gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n"
				+ "     }" + "  } else {"
				+ "     if (maskColor.a > 0.0 && textureCoordinate.x > (1.0 - u_MaskSize) / 2.0 && textureCoordinate.x < u_MaskSize + (1.0 - u_MaskSize) / 2.0"
				+ "&& textureCoordinate.y > (1.0 - u_MaskSize / u_MaskAspectRatio / u_AspectRatio) / 2.0 && textureCoordinate.y < 1.0 - (1.0 - u_MaskSize / u_MaskAspectRatio / u_AspectRatio) / 2.0) {"
				+ "         gl_FragColor = mix(texColour,vec4(newColorMix.rgb, texColour.a),u_mix);\n"
				+ "     } else {"
				+ "         gl_FragColor = mix(texColour,vec4(newColorMix2.rgb, texColour.a),u_mix);\n"
				+ "     }" + "  }" +

				"}\n";
	}

	@Override
	protected void initShaderHandles() {
		super.initShaderHandles();

		aspectRatioHandle = GLES20.glGetUniformLocation(programHandle,
				UNIFORM_ASPECT_RATIO);
		mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
		maskAspectRatioHandle = GLES20.glGetUniformLocation(programHandle,
				UNIFORM_MASK_ASPECT_RATIO);
		maskSizeHandle = GLES20.glGetUniformLocation(programHandle,
				UNIFORM_MASK_SIZE);
		// The name is built from mTextureNum, so it matches the shader's inputImageTexture4 only
		// when mTextureNum is 3.
		mMaskTextureHandle = GLES20.glGetUniformLocation(programHandle, "inputImageTexture"
				+ (mTextureNum + 1));
	}

	@Override
	public void newTextureReady(int texture_in, GLTextureOutputRenderer source,
			boolean newData) {
		// Only new data marks the filter dirty, but the textures below are rebuilt and a frame is
		// drawn on every call.
		if (newData)
			markAsDirty();
		this.texture_in = texture_in;

		// Reloading and re-uploading the tables happen only when mTextureNum is above 1.
		if (mTextureNum > 1) {
			try {
				for (int i = 0; i < mTextures.length; i++) {
					// A held, unrecycled bitmap is kept as is. Otherwise it is decoded from the
					// resource ids when they exist, else from the paths.
					if (mBitmaps[i] != null && !mBitmaps[i].isRecycled()) {

					} else {
						if (mResources != null) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Decodes at the resource's own pixel size, with no density scaling or
							// dithering to alter table colours.
							options.inScaled = false;
							options.inDither = false;
							options.inInputShareable = true;
							options.inPurgeable = true;
							mBitmaps[i] = BitmapFactory.decodeResource(
									mContext.getResources(), mResources[i],
									options);
						} else if (mPaths != null) {
							mBitmaps[i] = loadImage(mPaths[i]);
						}
					}
				}
			} catch (OutOfMemoryError e) {
				// An out-of-memory error is logged and swallowed. Bitmaps that failed stay null,
				// and their slots get texture 0 below.
				e.printStackTrace();
			}

			// New textures are made from every held bitmap, then the old set is deleted in one
			// call and replaced; zero names in glDeleteTextures are ignored.
			int[] t = new int[mTextures.length];
			for (int i = 0; i < mTextures.length; i++) {
				if (mBitmaps[i] != null && !mBitmaps[i].isRecycled()) {
					t[i] = ImageHelper.bitmapToTexture(mBitmaps[i]);
				}
			}
			GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
			mTextures = t;
		}

		// The mask is decoded once and kept until destroy recycles it. The null options mean
		// default decoding, including density scaling.
		if (mMaskBitmap == null || mMaskBitmap.isRecycled()) {
			mMaskBitmap = BitmapFactory.decodeResource(mContext.getResources(),
					mMaskResourceId, null);
		}
		// Unlike its bitmap, the mask texture is rebuilt on every call, and the old texture is
		// deleted first. If decoding failed, the previous texture and ratio remain.
		if (mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
			if (mMaskTexture != 0) {
				GLES20.glDeleteTextures(1, new int[] { mMaskTexture }, 0);
			}
			mMaskTexture = ImageHelper.bitmapToTexture(mMaskBitmap);
			mMaskAspectRatio = (mMaskBitmap.getWidth() * 1.0f) / mMaskBitmap.getHeight();
		}

		// Output size follows the source, so u_AspectRatio describes the current frame.
		setWidth(source.getWidth());
		setHeight(source.getHeight());

		onDrawFrame();
	}

	@Override
	protected void passShaderValues() {
		super.passShaderValues();
		// Below 1 the shader fits the mask to the height, otherwise to the width.
		GLES20.glUniform1f(aspectRatioHandle, getHeight() * 1.0f / getWidth());
		GLES20.glUniform1f(mixHandle, mix);
		GLES20.glUniform1f(maskAspectRatioHandle, mMaskAspectRatio);
		GLES20.glUniform1f(maskSizeHandle, mMaskSize);

		// The unit works out to GL_TEXTURE0 + mTextureNum, and the sampler gets the same index;
		// with mTextureNum 3 that is unit 3 for inputImageTexture4.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1 + mTextureNum - 1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTexture);
		GLES20.glUniform1i(mMaskTextureHandle, mTextureNum);

	}

	/**
	 * Only stores the value; it is sent as u_mix on the next draw.
	 */
	public void setMix(float mix) {
		this.mix = mix;
	}
}
