/*
 * Builds the view that renders one ad of each type (video, HTML5, still image or GIF). It sizes
 * the view from the slot's AdSize in dp, or for video from the crop region as a share of the
 * screen. It also wires clicks, playback events and load results back to the slot's listener.
 * createView picks the builder by AdInfo type and tags the view with that type, and bindView later
 * reads the tag to load new ad info into an existing view. Images decode off the main thread in
 * ImageLoadTask, which reports to the slot as a LoadCallback, and one factory is shared through
 * getInstance until release clears it.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.mobileads.AdWebView;
import com.weibo.mobileads.ads.BaseAdView;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdInfo.AdCropRegion;
import com.weibo.mobileads.model.AdInfo.AdType;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.BitmapUtil;
import com.weibo.mobileads.util.DeviceInfo;

public class AdViewFactory {

	/**
	 * Created lazily by getInstance and set back to null by release, so the next getInstance call
	 * builds a new factory.
	 */
	private static AdViewFactory instance = null;

	private Context context;

	/** bitmap对象引用 用于释放内存 */
	private Bitmap bitmap = null;
	
	private AdViewFactory(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the application context of the first caller rather than the caller's own context; the
	 * argument of later calls is ignored until release clears the instance.
	 */
	public static AdViewFactory getInstance(Context context) {
		if (instance == null) {
		    instance = new AdViewFactory(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 创建一个view来渲染广告内容
	 * @param adInfo
	 * @param adSlot
	 * @return
	 */
	public View createView(AdInfo adInfo, BaseAdView adSlot) {
		View view = null;
		if (adInfo == null || adSlot == null) return null;
		// Drops the factory's bitmap reference before each new view, so release recycles nothing
		// from an earlier createView call.
		if (bitmap != null) bitmap = null;
		// A type without a case leaves view null, so the caller gets null just as for missing info
		// or slot.
		switch (adInfo.getType()) {
		case VIDEO:
			view = createVideoView(adInfo, adSlot);
			break;
		case HTML5:
			view = createHtml5View(adInfo, adSlot);
			break;
		case IMAGE:
			view = createImageView(adInfo, adSlot);
			break;
		case GIF:
			view = createGifView(adInfo, adSlot);
			break;
		}
		return view;
	}

	/**
	 * 创建一个view来渲染视频广告
	 * @param info 广告信息
	 * @param slot 广告位
	 */
	@SuppressWarnings("deprecation")
    private View createVideoView(AdInfo info, BaseAdView slot) {
		//帧布局做容器
        FrameLayout viewer = new FrameLayout(context);
        // bindView reads this tag and leaves video views untouched.
        viewer.setTag(AdType.VIDEO);
        // A centered empty ImageView is added first, so the container still has a child when no
        // listener exists or the crop is invalid and no video is added.
        ImageView placeHolder = new ImageView(context);
        FrameLayout.LayoutParams placeHolderLP = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        placeHolderLP.gravity = Gravity.CENTER;
        placeHolder.setLayoutParams(placeHolderLP);
        viewer.addView(placeHolder);

        //获取裁剪区域
        AdCropRegion crop = info.getCropRegion();

        AdActionListener listener = slot.getAdView();
        if (listener != null) {
            //如果裁剪数据不合法 调用关闭广告
            if (!AdCropRegion.isValid(crop)) {
                // An invalid crop closes the ad through the listener, yet the container with only
                // the placeholder is still returned.
                listener.closeAd(false);
            } else {
                //渲染自己控制播放器窗口区域
                DisplayMetrics displayMetrics = DeviceInfo.getDisplayMetrics(context);
                int heightPixels = displayMetrics.heightPixels;
                if (listener instanceof FlashAdLayout) {
                	// Only for a FlashAdLayout, and depending on its isSwitchBackground flag
                	// through AdUtil.not, the status bar height is taken off the screen height, so
                	// the crop percentages apply to the area below the bar.
                	if (!AdUtil.not(((FlashAdLayout) listener).isSwitchBackground())) {
						//减去系统状态栏高度
                		heightPixels = displayMetrics.heightPixels - AdUtil.getStatusBarHeight(context);
					}
				}
                // Crop edges are percentages of the screen, and adding 0.5 before the cast rounds
                // to the nearest pixel: left 10 and right 90 on a 1080-pixel width give 1080 * 0.8
                // + 0.5 = 864.5, so 864.
                int width = (int) (displayMetrics.widthPixels * ((crop.right - crop.left) / 100d) + 0.5);
                int height = (int) (heightPixels * ((crop.bottom - crop.top) / 100d) + 0.5);

                WeiboVideoView videoView = new WeiboVideoView(context, width, height);
                videoView.setVideoURI(Uri.parse(AdUtil.getAdCacheUri(info.getUrl())));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

                // Margins place the video at the crop: with left 10 and right 90 on 1080 pixels,
                // both margins are 108.5, so 108, and 108 + 864 + 108 = 1080 fills the width.
                int marginLeft = (int) (displayMetrics.widthPixels * (crop.left / 100d) + 0.5);
                int marginRight = (int) (displayMetrics.widthPixels * ((100d - crop.right) / 100d) + 0.5);
                int marginTop = (int) (heightPixels * (crop.top / 100d) + 0.5);
                int marginBottom = (int) (heightPixels * ((100d - crop.bottom) / 100d) + 0.5);
                lp.gravity = Gravity.TOP;
                lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);

                videoView.setClickable(true);
                // A tap on the video calls onAdResume, and playback reaching its end closes the
                // ad.
                videoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdResume();
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        listener.closeAd(false);
                    }
                });
                videoView.setLayoutParams(lp);
                videoView.start();
                viewer.addView(videoView);
                
				// For a FlashAdLayout the layout is made visible and showAd is called only when
				// the first video frame renders. From API 17 the info listener goes on the video
				// view; on older versions it goes on the MediaPlayer once it is prepared.
				if (listener instanceof FlashAdLayout) {
					//视频播放信息处理
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
							@Override
							public boolean onInfo(MediaPlayer mp, int what, int extra) {
								// Returning true marks the rendering-start event as handled; every
								// other info event returns false.
								if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
									if (((FlashAdLayout) listener).getVisibility() == View.INVISIBLE) {
										((FlashAdLayout) listener).setVisibility(View.VISIBLE);
									}
									listener.showAd();
									return true;
								}
								return false;
							}

						});
					} else {
						videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
									@Override
									public boolean onInfo(MediaPlayer mp, int what, int extra) {
										if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
											if (((FlashAdLayout) listener).getVisibility() == View.INVISIBLE) {
												((FlashAdLayout) listener).setVisibility(View.VISIBLE);
											}
											listener.showAd();
											return true;
										}
										return false;
									}

								});
							}
						});
					}
					//视频播放错误处理
					videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Any playback error closes the ad, and returning false leaves the
							// error not marked as handled.
							listener.closeAd(false);
							return false;
						}	
					});
				}

                //添加"广告"标签
                TextView tag = new TextView(context);
                // The "广告" label is translucent white with a faint dark shadow, 30 and 42 pixels
                // from the top left; it is added last, so it draws above the video.
                tag.setTextColor(0x9affffff);
                tag.setTextSize(16);
                tag.setShadowLayer(2, 2, 2, 0x4d000000);
                tag.setText("广告");
                FrameLayout.LayoutParams tagLP = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tagLP.gravity = Gravity.TOP;
                tagLP.setMargins(30, 42, 0, 0);
                tag.setLayoutParams(tagLP);
                viewer.addView(tag);
            }
        }
        return viewer;
	}

	/**
	 * 创建一个view来渲染gif广告
	 * @param info 广告信息
	 * @param slot 广告位
	 */
	private View createGifView(AdInfo info, BaseAdView slot) {
		WeiboAdGifView viewer = new WeiboAdGifView(context);

        if(slot != null && slot.getAdView() != null) {
            if(slot.getAdView() instanceof FlashAdLayout) {
                // sSkipDecodeCallback is static, so this call sets it for every WeiboAdGifView:
                // false for a FlashAdLayout, true for any other ad view, and unchanged when the
                // slot has no ad view.
                WeiboAdGifView.sSkipDecodeCallback = false;
            } else {
                WeiboAdGifView.sSkipDecodeCallback = true;
            }
        }

		AdSize size = slot.getAdSize();
		String uri = AdUtil.getAdCacheUri(info.getUrl());
		// Without an AdSize, loadGif gets -1 for both sides; otherwise the dp size is converted to
		// pixels first.
		if(size == null) {
			viewer.loadGif(Uri.parse(uri), -1, -1);
		} else {
			int width = dipToPx(size.getWidth());	//宽度
			int height = dipToPx(size.getHeight());//高度
			viewer.loadGif(Uri.parse(uri), width, height);
			
		}
		
		viewer.setTag(AdType.GIF);

        viewer.setClickable(true);
        viewer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad view is looked up at click time, so a listener set or cleared after
                // creation is the one used.
                if (slot.getAdView() != null) {
                    slot.getAdView().onAdResume();
                }
            }
        });
        return viewer;
	}

	/**
	 * 创建一个view来渲染图片广告
	 * @param info 广告信息
	 * @param slot 广告位
	 */
	private ImageView createImageView(AdInfo info, BaseAdView slot) {
		ImageView viewer = new ImageView(context);
		AdActionListener listener = slot.getAdView();
		AdSize size = slot.getAdSize();
		// With no listener the method returns null instead of an image view.
		if (listener == null) {
            viewer = null;
        } else {
            LayoutParams layoutParams;
            if(size == null) {
            	layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			} else {
				int width = dipToPx(size.getWidth());	//宽度
				int height = dipToPx(size.getHeight());//高度
				layoutParams = new LayoutParams(width, height);
			}
            // layoutParams is a LinearLayout.LayoutParams, so the center gravity takes effect
            // inside a LinearLayout parent.
            layoutParams.gravity = Gravity.CENTER;
            viewer.setLayoutParams(layoutParams);
            viewer.setScaleType(ImageView.ScaleType.FIT_XY);
            viewer.setTag(AdType.IMAGE);
        	// Decoding starts at once, and the result is set on the image on the main thread; the
        	// slot is then told through onLoadFinished whether it succeeded.
        	new ImageLoadTask(viewer, AdUtil.getAdCacheUri(info.getUrl()), slot).execute();
            viewer.setClickable(true);
            viewer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdResume();
                }
            });
        }
        return viewer;
	}
	
    /**
     * 创建一个widget来渲染HTML5广告
     *
     * @param info 广告信息
     * @param slot 广告位
     */
    public WebView createHtml5View(AdInfo info, final BaseAdView slot) {
        // Only a null info returns null; a slot without an AdSize gives a view that fills its
        // parent.
        if (info == null) return null;
        AdWebView viewer = new AdWebView(context);
        if (slot != null && slot.getAdSize() != null) {
        	int width = dipToPx(slot.getAdSize().getWidth());	//宽度
			int height = dipToPx(slot.getAdSize().getHeight());//高度
            viewer.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
        	viewer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        viewer.setTag(AdType.HTML5);

        viewer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slot.getAdView() != null) {
                    slot.getAdView().onAdResume();
                }
            }
        });
        // The client reports the page's load success or failure to the slot.
        viewer.setWebViewClient(new AdWebViewClient(context, slot));
        String uri = AdUtil.getAdCacheUri(info.getUrl());
        // The ad page is index.html under WBAdRootDir inside the ad's cache location.
        viewer.loadUrl(uri + "/WBAdRootDir/index.html");
        return viewer;
    }
    
    /**
     * 创建一个容器来渲染广告内容
     *
     * @return
     */
    public ViewGroup createContainer() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ViewGroup adContainer = new RelativeLayout(context);
        adContainer.setLayoutParams(layoutParams);
        return adContainer;
    }
    
	/**
	 * 用于将一个广告信息绑定到一个view
	 *
	 * @param view
	 * @param info
	 * @param slot
	 */
	public void bindView(View view, AdInfo info, BaseAdView slot) {
	    // The tag must be the AdType that createView set, so only views built here can be rebound.
	    AdType type = (AdType) view.getTag();
	    switch (type) {
	    case VIDEO:
	    	break;
	    case HTML5:
	    	AdWebView wv = (AdWebView) view;
	    	if(slot != null && slot.getAdSize() != null) {
	        	int width = dipToPx(slot.getAdSize().getWidth());	//宽度
				int height = dipToPx(slot.getAdSize().getHeight());//高度
				wv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
	        } else {
	        	wv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	        }
	    	if(info != null) {
	    		String uri = AdUtil.getAdCacheUri(info.getUrl());
	    		wv.loadUrl(uri + "/WBAdRootDir/index.html");
	    	}
	    	break;
	    case IMAGE:
	    	// IMAGE and GIF read info without a null check, so info must not be null for these
	    	// types.
	    	new ImageLoadTask((ImageView)view, 
	    			AdUtil.getAdCacheUri(info.getUrl()), slot).execute();
	        break;
	    case GIF:
	    	WeiboAdGifView gifView = (WeiboAdGifView)view;
	    	// A GIF view is not reloaded when slot is null.
	    	if(slot != null) {
	    		AdSize size = slot.getAdSize();
				String uri = AdUtil.getAdCacheUri(info.getUrl());
				if(size == null) {
					gifView.loadGif(Uri.parse(uri), -1, -1);
				} else {
					int width = dipToPx(size.getWidth());	//宽度
					int height = dipToPx(size.getHeight());//高度
					gifView.loadGif(Uri.parse(uri), width, height);
				}
	    	}
	    	break;
	    }
	}
	
	/**
	 * Converts dp to pixels with the screen density, truncating: 100 dp at density 2.0 gives 200
	 * px, and 25 dp at density 1.5 gives 37.5, so 37.
	 */
	private int dipToPx(int dip) {
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	    		dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * Decodes the cached image file on a background thread, then on the main thread shows it and
	 * reports the outcome to the callback.
	 */
	private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

	    private ImageView target;
	    private String url;
        private LoadCallback callback;


	    ImageLoadTask(ImageView target, String url, LoadCallback callback) {
	        this.target = target;
	        this.url = url;
            this.callback = callback;
	    }

		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadBitmap();
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}

		protected Bitmap loadBitmap() {
			return BitmapUtil.decodeBitmapFile(url);
		}

		/**
		 * A null bitmap from a failed decode leaves the image unchanged and reports false.
		 */
		protected void showBitmap(Bitmap bmp) {
			if(bmp != null) {
				target.setImageBitmap(bmp);
				callback.onLoadFinished(true);
			} else {
				callback.onLoadFinished(false);
			}
		}
	}
	
	/**
	 * Recycles the held bitmap if it is not recycled already, and clears the shared instance so
	 * the next getInstance builds a new factory.
	 */
	public void release() {
		if (bitmap != null && bitmap.isRecycled() == false){
			bitmap.recycle();
		}
		instance = null;
	}

    /**
     * result is true when the bitmap was decoded and set on the image.
     */
    public interface LoadCallback {
        public void onLoadFinished(boolean result);
    }
}
