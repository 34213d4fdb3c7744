/*
 * Registers the Texture preset with the Filter base by returning constant metadata (id, name,
 * icon, tint) and exposing a TextureAdjuster that performs the image change.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.TextureAdjuster;

public class Texture extends Filter {
	private TextureAdjuster mTextureAdjuster;
	
	public Texture(Context mContext) {
		super(mContext);
		// Built once here, so every getAdjuster call returns this same adjuster rather than a
		// fresh one.
		mTextureAdjuster = new TextureAdjuster(mContext);
	}

	@Override
	public int getId() {
		return 7;
	}

	@Override
	public String getName() {
		return "质感";
	}

	@Override
    public int getIcon() {
		return R.drawable.filter_icon_0007;
	}

	@Override
	public Adjuster getAdjuster() {
		return mTextureAdjuster;
	}
	
	@Override
	public int getNameBackgroundColor() {
		// Opaque ARGB: alpha 0xff, red 0x84, green 0xcc, blue 0xc9.
		return 0xff84ccc9;
	}

}
