/*
 * Builds a preview card from the current user's name and avatar, a local picture Uri and a QR
 * image, then saves a snapshot of the card as a PNG file and passes its path with shareText to a
 * WeChat share helper before closing. start puts the Uri in the static pendingUri and launches the
 * screen, and onParsingBundle copies it into picUri. bindViews looks up the views and must run
 * before showPlaceholder and updateView. Three completion signals reach onPicDownloaded, and the
 * third runs fetchBitmap, saveBitmapToFile and shareToWX in that order.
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
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.PicLoader;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.speeder.BActivity;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareToWXOnUploadActivity extends BActivity{
	final static String TAG=ShareToWXOnUploadActivity.class.getSimpleName();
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
	private ImageView picView ;
	ImageView qrImage;
	private RelativeLayout shareLayout;
	private UserHeadRoundedImageView userHead;
	private TextView userName;
	private ImageView progressBar;
	String filePath;
	private Uri picUri;
	private String shareText;
	/**
	 * Holds the Uri from the latest start call until onParsingBundle copies it and a later start
	 * replaces it.
	 */
	private static Uri pendingUri;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_wechat_preview);
		
		// Every other view field is null until this runs.
		bindViews();
		
		showPlaceholder();
		
		updateView();
		
		
	}
	
	@Override
	protected void onParsingBundle(Bundle bundle) {
		super.onParsingBundle(bundle);
		picUri=pendingUri;
	}
	
	
	public static final void start(Uri uri,Activity activity) {
		pendingUri=uri;
		
		JumpUtils.jumpTo(activity, ShareToWXOnUploadActivity.class);
	}
	
	
	/**
	 * 截图，返回Bitmap；view为空或尺寸为0时返回null
	 */
	private Bitmap fetchBitmap(View view) {
		
		LogUtils.i(TAG, "fetchBitmap");
		
		if(view!=null&&view.getHeight()!=0&&view.getWidth()!=0){
			Bitmap bitmap=Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas=new Canvas(bitmap);
			view.draw(canvas);
			
			return bitmap;
		}
		return null;
	}
	/***
	 * 把bitmap存到本地
	 * @param bitmap
	 * @return 路径，失败时为null
	 */
	private String saveBitmapToFile(Bitmap bitmap) {
		LogUtils.i(TAG, "getBitmapFile,bitmap->"+bitmap);
		if (bitmap!=null) {
			// The file name is the directory plus the current time in milliseconds, for example
			// <dir>1500000000000.png.
			String weiboFile = com.sina.weibocamera.common.util.BitmapUtils2.getDirectory(3)
					+System.currentTimeMillis() + ".png";
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(weiboFile);
				if (out==null) {
					return null;
				}
				// PNG is lossless, so compress ignores the quality value of 90.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				LogUtils.e(TAG, "Exception:FileNotFoundException");
				e.printStackTrace();
				ToastUtils.showToast("分享失败");
				// This failure path closes the screen itself and then returns null to the caller.
				hideProgressAndFinish();
				return null;
			} catch (IOException e) {
				LogUtils.e(TAG, "IOException:IOException");
				e.printStackTrace();
				ToastUtils.showToast("分享失败");
				hideProgressAndFinish();
				return null;
			}finally{
				if (out!=null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The snapshot bitmap is recycled in every path once compress has run, so the
				// caller must not use it after this method returns.
				if (bitmap!=null&&!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			return weiboFile;
		}else {
			return null;
		}
	}
	
	private void shareToWX(String filename) {
		LogUtils.i(TAG, "shareToWX,filename->"+filename);
		
		if(filename==null){
			LogUtils.i(TAG, "filename == null");
			ToastUtils.showToast("分享失败");
			hideProgressAndFinish();
		}else{
			com.sina.weibocamera.utils.WeChatShare u=new com.sina.weibocamera.utils.WeChatShare();
			// Shared by the saved path.
			u.share(this, shareText, filename);
			hideProgressAndFinish();
		}
	}
	
	public void updateView() {
		LogUtils.i(TAG, "updateView");
		
		// The application's current user must be non-null here and in the avatar load below.
		userName.setText(CameraApplication.instance.getCurrentUser().name);
	    
	    loadPicture();
	    
	    downloadQR();

	    downloadUserHead(CameraApplication.instance.getCurrentUser());
		
		
	}
	
	
	private void loadPicture() {
		// setImageURI loads the picture at once rather than through a callback, so it is counted
		// as loaded right away and the count is 1 before the two asynchronous loads start.
		picView.setImageURI(picUri);
		LogUtils.e(TAG, "onComplete pic");
		onPicDownloaded(256);
	}
	
	
	private void downloadUserHead(JsonUser jsonUser) {
		LogUtils.i(TAG, "downloadUserHead");
		userHead.loadUserHead(jsonUser, new UserHeadRoundedImageView.OnBitmapLoadCompleteListener() {
			
			@Override
			public void onComplete(Bitmap b) {
				onPicDownloaded(512);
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

	/**
	 * Counts completed loads and is never reset, so only the third call shares.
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
		 * 	图片数量为3个，1.二维码，2.userhead,3.content,。
		 */
		LogUtils.i(TAG, "\t mPicCounter -> "+picCounter);
		// Three sources (content, QR, avatar): whichever completes third triggers the snapshot;
		// the values 256, 512 and 1024 only label the log.
		if (picCounter==3) {
			LogUtils.d(TAG, "\t finish loading picture ,try to share pic ...");
			shareToWX(saveBitmapToFile(fetchBitmap(shareLayout)));
		}
	}
	
	
	
	/**
	 * 绑定控件
	 */
	void bindViews(){
		picView=(ImageView) findViewById(R.id.pic);
		qrImage=(ImageView) findViewById(R.id.qr_image);
		shareLayout=(RelativeLayout) findViewById(R.id.shareLayout);
		userHead=(UserHeadRoundedImageView) findViewById(R.id.user_head);
		userName=(TextView) findViewById(R.id.user_name);
		progressBar=(ImageView) findViewById(R.id.addProgressbar);
	}
	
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
	void hideProgressAndFinish(){
		progressBar.setVisibility(View.GONE);
		// No finishing flag and no view release are involved here, unlike the feed share screen.
		finish();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Any stop, including the share target covering this screen, closes the activity.
		hideProgressAndFinish();
	}
	
	
}
