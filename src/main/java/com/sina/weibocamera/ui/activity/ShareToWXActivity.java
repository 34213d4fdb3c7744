/*
 * Builds a preview card for a feed item (author name, avatar, first picture, tags and a QR image)
 * and, once every image has loaded, draws the card into a bitmap, saves it and hands the saved
 * path to a WeChat share helper before closing. start puts the feed in the static pendingFeed and
 * launches the screen, and onParsingBundle copies it into feed, which updateView reads. Four
 * asynchronous load callbacks each call onPicDownloaded, which counts them and starts the snapshot
 * and share on the fourth. finishShare runs after sharing or from onStop and sets finishing, so
 * that onPause releases view resources.
 */
package com.sina.weibocamera.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.PicLoader;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.feed.ShareWechatPicView;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.speeder.BActivity;
import com.sina.weibocamera.utils.speeder.InjectView;
import com.sina.weibocamera.utils.speeder.Injector;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.List;

public class ShareToWXActivity extends BActivity{
	final static String TAG=ShareToWXActivity.class.getSimpleName();
	private boolean finishing=false;
	private ShareWechatPicView picView;
	DisplayImageOptions displayOptions=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_qr)
		.showImageForEmptyUri(R.drawable.icon_qr)
		.showImageOnFail(R.drawable.icon_qr)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	@InjectView(R.id.qr_image)
	ImageView qrImage;
	  @InjectView(R.id.shareLayout) 
	private RelativeLayout shareLayout;
	  @InjectView(R.id.user_head) 
	private UserHeadRoundedImageView userHead;
	  @InjectView(R.id.user_name) 
	private TextView userName;
	  @InjectView(R.id.addProgressbar)
	  private ImageView progressBar;
	  
	String filePath;
	  
	public JsonFeed feed;
	
	/**
	 * Static hand-off slot, because start passes the feed outside the launch bundle; it keeps the
	 * feed from the latest start call until the next one replaces it.
	 */
	static JsonFeed pendingFeed;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_wechat_preview);
		
		// Fills the @InjectView fields; this must run before updateView and showPlaceholder, which
		// dereference userName, shareLayout and the other injected views.
		Injector.get(this,this).inject();
		
		
		picView=(ShareWechatPicView)findViewById(R.id.content);
		// feed must be non-null and have a status with a user, or updateView throws.
		updateView(feed);
		
		showPlaceholder();
	}
	
	@Override
	protected void onParsingBundle(Bundle bundle2) {
		super.onParsingBundle(bundle2);
		// The feed comes from the static slot, not from the bundle.
		feed=pendingFeed;
	}
	
	
	public static final void start(JsonFeed feed,Activity activity) {
		pendingFeed=feed;
		
		JumpUtils.jumpTo(activity, ShareToWXActivity.class);
	}
	
	
	/**
	 * 截图，返回Bitmap；view为空或尺寸为0时返回null
	 */
	private Bitmap fetchBitmap(View view) {
		
		LogUtils.i(TAG, "fetchBitmap");
		
		// A view that has not been laid out reports a width or height of 0, and createBitmap
		// rejects a zero size, so those cases return null instead.
		if(view!=null&&view.getHeight()!=0&&view.getWidth()!=0){
			// RGB_565 uses 2 bytes per pixel with no alpha, so a 720x1280 card takes 1,843,200
			// bytes.
			Bitmap bitmap=Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas=new Canvas(bitmap);
			view.draw(canvas);
			
			return bitmap;
		}
		return null;
	}
	
	private String getBitmapFile(Bitmap bitmap) {
		LogUtils.i(TAG, "getBitmapFile");
		
		// Saves at quality 90 and keeps only the path part of the returned Uri, or null when no
		// Uri comes back.
		Uri uri=com.sina.weibocamera.utils.bitmap.BitmapSaver.saveToUri(bitmap, 90);
		
		if (uri==null) {
			return null;
		}else{
			return uri.getPath();
		}
		
	}
	
	private void shareToWX(String filename) {
		LogUtils.i(TAG, "shareToWX");
		LogUtils.i(TAG, "shareToWX,filename->"+filename);
		
		// A null path covers both a failed snapshot and a failed save; the user gets a failure
		// toast and the screen closes.
		if(filename==null){
			LogUtils.i(TAG, "filename == null");
			ToastUtils.showToast("分享失败");
			finishShare();
		}else{
			com.sina.weibocamera.utils.WeChatShareHelper u=new com.sina.weibocamera.utils.WeChatShareHelper();
			// The screen closes right after the hand-off, without waiting for the share to
			// complete.
			u.shareImagePath(ShareToWXActivity.this, "", filename);
			finishShare();
		}
	}
	
	public void updateView(JsonFeed feed) {
		LogUtils.i(TAG, "updateView -> "+feed);
		userName.setText(feed.getStatus().getUser().getName());
		
		// Only the first picture of the status is used; a null or empty list passes null to
		// bindPic.
		List<JsonPic> pics = feed.getStatus().getPics();
		JsonPic demoPic = null;
		if (pics!=null && !pics.isEmpty()) {
			demoPic = pics.get(0);
		}
		
		downloadTag();
    	downloadContentPic(demoPic);
	    downloadQR();
	    downloadUserHead(feed);
	}

	private void downloadUserHead(JsonFeed feed) {
		LogUtils.i(TAG, "downloadUserHead");
		userHead.loadUserHead(feed.getStatus().getUser(), new UserHeadRoundedImageView.OnBitmapLoadCompleteListener() {
			
			@Override
			public void onComplete(Bitmap b) {
				onPicDownloaded(512);
			}
		});
	};
	
	/**
	 * 下载标签
	 */
	private void downloadTag() {
		LogUtils.i(TAG, "downloadTag");
		picView.setLoadingTagListener(new ShareWechatPicView.OnTagLoadedListener() {
			
			@Override
			public void onTagLoadComplete() {
				onPicDownloaded(0);
			}
		});
	}

	private void downloadQR() {
		LogUtils.i(TAG, "downloadQR");
		
		PicLoader.load(this, ApiConstants.QR_CODE_URL,new PicLoader.OnPicLoadedListener() {
			
			@Override
			public void onPicLoaded(JsonPic pic, Bitmap bitmap) {
				
				qrImage.setImageBitmap(bitmap);
				onPicDownloaded(1024);
			}
		});
	}

	private void downloadContentPic(JsonPic pic) {
		LogUtils.i(TAG, "downloadContentPic");
		
		// The layout listener is set before bindPic so that it is already in place when binding
		// begins.
		picView.setLoadingStateListener(new ShareWechatPicView.OnLayoutFinishListener() {
			
			@Override
			public void onLayoutFinish() {
				onPicDownloaded(256);
			}
		});
		
		picView.bindPic(pic);
	}

	/**
	 * Counts completed loads and is never reset; the equality test means only the fourth call
	 * shares, and any later call does nothing.
	 */
	private int picCounter=0;
	/**
	 * 	这个函数在每个图片载入完成以后被调用
	 * @param result 完成的图片类型
	 */
	private synchronized void onPicDownloaded(int result) {
		LogUtils.i(TAG, "onPicDownloaded -> "+result);
		picCounter++;
		
		/**
		 * 	图片数量为4个，1.二维码，2.tag,3，userhead,4.content,。
		 */
		LogUtils.i(TAG, "\t mPicCounter -> "+picCounter);
		// With four sources (tag, content layout, QR, avatar), whichever completes fourth triggers
		// the snapshot; the values 0, 256, 512 and 1024 only label the log. If any one callback
		// never fires, sharing never starts.
		if (picCounter==4) {
			LogUtils.d(TAG, "\t finish loading picture ,try to share pic ...");
			shareToWX(getBitmapFile(fetchBitmap(shareLayout)));
		}
	}
	
	@Override
	protected void onPause() {
	
		super.onPause();
		LogUtils.d(TAG, "onPause");
		// finishing is set by finishShare and cleared by onResume, so resources are released only
		// when the screen is on its way out.
		if (finishing) {
			clearBackground(qrImage);
			clearBackground(progressBar);
			clearBackground(userName);
			clearBackground(userHead);
			clearBackground(shareLayout);
			picView.release();
			// picView is null after this, so no code that touches it may run later.
			picView = null;
		}
	};
	
	private void clearBackground(View view){
		// Clearing the drawable's callback stops the background from keeping a reference back to
		// its view.
		if (view.getBackground()!=null) {
			view.getBackground().setCallback(null);
		}
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
		LogUtils.d(TAG, "onResume");
		finishing = false;
	};
	
	/**
	 * 隐藏分享内容，显示等待视图
	 */
	 void showPlaceholder(){
		shareLayout.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}
	/**
	 * finish waiting view ...
	 */
	 void finishShare(){
		progressBar.setVisibility(View.GONE);
		finishing = true;
		finish();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Any stop, including the share target covering this screen, ends the activity.
		finishShare();
	}
}
