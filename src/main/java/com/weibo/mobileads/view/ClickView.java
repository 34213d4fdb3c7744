/*
 * Lays out an ad's materials as tappable image regions stacked over the screen. Each material's
 * percent bounds are converted to pixels against the screen width and the content height, which is
 * the screen height minus the status bar when not fullscreen. ForcedSizeImageView pins the
 * computed size, BitmapLoadTask decodes cached images off the main thread, and touch handlers swap
 * in the pressed image and report a tap to the FlashClickListener. The first tap that moves no
 * more than 30 pixels disables every further click in the view.
 */
package com.weibo.mobileads.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdInfo.AdMaterial;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.BitmapUtil;
import com.weibo.mobileads.util.DeviceInfo;

public class ClickView extends RelativeLayout {
	private DisplayMetrics displayMetrics;

	private AdInfo adData = null;
	private int contentHeight;
	private int adHeight;
	private int adWidth;
	private int screenWidth;
	private FlashClickListener clickListener = null;
	/**
	 * Shared by the touch listeners of every item, so one gesture's state is kept across all
	 * regions.
	 */
	private float downX, downY;
	private float moveX, moveY;
	private boolean scrolled = false;
	/**
	 * Set by the first reported click and not cleared here; afterwards every touch is consumed
	 * without action.
	 */
	private boolean clickDisabled = false;
	private boolean fullscreen = true;
	private int maxHeight;
	
	/**
	 * When both forced dimensions are non-negative, onMeasure replaces the measured size with
	 * them; the default -1 keeps normal measuring.
	 */
	public static class ForcedSizeImageView extends ImageView {
		private int forcedWidth = -1;
		private int forcedHeight = -1;

		public ForcedSizeImageView(Context context) {
			super(context);
			setTransparent();
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void setTransparent() {
			setBackgroundColor(Color.TRANSPARENT);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (forcedWidth >= 0 && forcedHeight >= 0) {
				this.setMeasuredDimension(forcedWidth, forcedHeight);
			}
		}

		public void setForcedSize(int width, int height) {
			forcedWidth = width;
			forcedHeight = height;
		}
	}

	public interface FlashClickListener {
		public void onAdClick(AdMaterial data);
	}

    public ClickView(Context context, boolean fullscreen) {
        super(context);
        this.fullscreen = fullscreen;
        initLayout();
    }
    /**
     * Materials are added in list order; a throw from one stops the remaining ones, but it is
     * caught so construction completes.
     */
    public ClickView(Context context, AdInfo bannerData, boolean fullscreen) {
    	this(context, fullscreen);
    	this.adData = bannerData;
		if (adData != null && adData.getMaterials() != null) {
			try{
				int len = adData.getMaterials().size();
				for (int i = 0; i < len; i++) {
					addAdItem(adData.getMaterials().get(i), i);
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
    }
    public ClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

	private void initLayout(){
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setBackgroundColor(Color.TRANSPARENT);
		displayMetrics = DeviceInfo.getDisplayMetrics(getContext());
		if(!fullscreen){
			// For example, a 1920 px screen with a 60 px status bar gives a content height of
			// 1860.
			contentHeight = displayMetrics.heightPixels - AdUtil.getStatusBarHeight(getContext());
		}else{
			contentHeight = displayMetrics.heightPixels;
		}
		screenWidth = displayMetrics.widthPixels;
		maxHeight = contentHeight;
	}
    private void setMiddle(ForcedSizeImageView imageView) {
		if (adWidth > 0 && adHeight > 0) {
			fitSize(imageView);
		}
	}

	/**
	 * Fits the item into screenWidth by maxHeight while keeping its aspect ratio, and never
	 * enlarges it; for example 1440×800 on a 1080-wide screen becomes 1080×600 (800*1080/1440,
	 * truncated).
	 */
	private void fitSize(ForcedSizeImageView imageView) {
		int width;
		int height;

		if (adWidth > screenWidth) {
			width = screenWidth;
			height = adHeight * width / adWidth;
			
			if (height > maxHeight) {
				height = maxHeight;
				width = adWidth * height / adHeight;
			}
		} else {
			if (adHeight > maxHeight) {
				height = maxHeight;
				width = adWidth * height / adHeight;
			} else {
				width = adWidth;
				height = adHeight;
			}
		}
		imageView.setForcedSize(width, height);
	}
	
	public void setOnFlashAdClickListener(FlashClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void addAdItem(final AdMaterial material, int index){
		if(material == null){
			return;
		}
        RelativeLayout childLayout = new RelativeLayout(getContext());
		final ForcedSizeImageView imageView = new ForcedSizeImageView(getContext());
		if("wbad://closead".equals(material.getUrl())){
			imageView.setContentDescription("click_ad_skip");
			imageView.setTag(AdInfo.ClickAreaType.SKIP);
		}else{
			imageView.setContentDescription("click_ad_common");
			imageView.setTag(AdInfo.ClickAreaType.COMMON);
		}
		// With contentHeight 1860 and percents 20 to 70, height is (int)(930+0.5)=930 and
		// topMargin is (int)(372+0.5)=372.
		int height = (int) (contentHeight *((double)(material.getEndPercent() - material.getStartPercent()) / 100) + 0.5);
		int topMargin = (int) (contentHeight * ((double)material.getStartPercent() / 100) + 0.5);
		int leftMargin = (int) (displayMetrics.widthPixels * ((double)material.getLeftPercent() / 100) + 0.5);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
		layoutParams.topMargin = topMargin;
		//计算此项宽度
		adWidth = (int) (displayMetrics.widthPixels * ((double)(material.getRightPercent() - material.getLeftPercent()) / 100) + 0.5);
		// Full-width materials stretch to their region with FIT_XY; otherwise the height follows
		// the image's aspect ratio, or, without image sizes, the width times screen width over
		// content height.
		if(material.getRightPercent() - material.getLeftPercent() >= 100){
			//计算此项高度
			adHeight = (int) (contentHeight *((double) (material.getEndPercent() - material.getStartPercent()) / 100) + 0.5);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}else if(material.getImageWidth() > 0 && material.getImageHeight() > 0){
			//调整高度
			adHeight = (int) (adWidth * ((1f * material.getImageHeight()) / material.getImageWidth()) + 0.5f);
		}else{
			adHeight = (int) (adWidth * (1f * displayMetrics.widthPixels / contentHeight) + 0.5f);
		}
		this.setMiddle(imageView);
		new BitmapLoadTask(imageView, material.getImageUrl()).execute();

        //设置背景图片 
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.ECLAIR)) {            	 
            // The background is set synchronously from the cached file; an OutOfMemoryError while
            // decoding leaves it unset.
            try {
				String cachePath = AdUtil.getAdCacheUri(material.getImageUrl());
            	Drawable drawable = new BitmapDrawable(getResources(), cachePath);
				imageView.setBackgroundDrawable(drawable);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            	e.printStackTrace();
            }
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A material ending at the ad's bottom edge is anchored to the bottom of its row; others
		// are centered vertically.
		if(material.getEndPercent() == adData.getBottomEdge()){
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}else{
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		params.leftMargin = leftMargin;
        childLayout.addView(imageView, params);
        // The row and its image get the same handler; returning true consumes every event so no
        // other view reacts.
        childLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(clickDisabled){
					return true;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scrolled = false;
					downX = event.getX();
					downY = event.getY();
					if(!TextUtils.isEmpty(material.getPressUrl())){
						new BitmapLoadTask(imageView, material.getPressUrl()).execute();;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (!scrolled) {
						moveX = event.getX();
						moveY = event.getY();
						// Movement over 30 pixels on either axis from the down point marks a
						// scroll, so the up event reports no click.
						if (Math.abs(moveX - downX) > 30 || Math.abs(moveY - downY) > 30) {
							scrolled = true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// The unpressed image is restored on every up event, even after a scroll.
					new BitmapLoadTask(imageView, material.getImageUrl()).execute();
					if (!scrolled) {
						clickDisabled = true;
						// setOnFlashAdClickListener must have been called before the first tap
						// reaches this line.
						clickListener.onAdClick(material);
					}
					break;
				}
				return true;
			}
		});
		imageView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(clickDisabled){
					return true;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scrolled = false;
					downX = event.getX();
					downY = event.getY();
					if(!TextUtils.isEmpty(material.getPressUrl())){
						new BitmapLoadTask(imageView, material.getPressUrl()).execute();;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (!scrolled) {
						moveX = event.getX();
						moveY = event.getY();
						if (Math.abs(moveX - downX) > 30 || Math.abs(moveY - downY) > 30) {
							scrolled = true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					new BitmapLoadTask(imageView, material.getImageUrl()).execute();
					if (!scrolled) {
						clickDisabled = true;
						clickListener.onAdClick(material);
					}
					break;
				}
				return true;
			}
		});
        addView(childLayout, layoutParams);
	}
    
    /**
     * Resolves the cache path on the calling thread, decodes in the background and sets the image
     * on the main thread only when decoding returns a bitmap, so a failed decode keeps the current
     * image.
     */
    private class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap>{
		private ImageView imageView;
		private String cachePath;
		
		BitmapLoadTask(ImageView imageView, String rawFilePath){
			this.imageView = imageView;
			this.cachePath = AdUtil.getAdCacheUri(rawFilePath);
		}

		@Override
		protected Bitmap doInBackground(Void... rawFiles) {
			return decodeBitmap(rawFiles);
		}
		
		protected Bitmap decodeBitmap(Void... rawFiles){
			return BitmapUtil.decodeBitmapFile(cachePath);
		}

		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}

		protected void showBitmap(Bitmap result){
			if(result != null){
				imageView.setImageBitmap(result);
			}
		}
	}

}
