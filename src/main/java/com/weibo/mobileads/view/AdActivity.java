/*
 * Hosts the ad content that a BaseAdView opens. launch records the calling ad as the single owner
 * in static state guarded by lock, then starts this activity with an AdAction bundled under
 * "cn.dx.mobileads.AdOpener". onCreate reads that action and does one of three things: it forwards
 * an "intent" action to another app, builds a progress bar and a new AdWebView for "webapp" or
 * "browser", or reuses the owner's web view for "interstitial" and "flash". showAdView then shows
 * the view full screen with an optional close button. Stacked instances are tracked through
 * firstActivity, lastActivity and previousActivity, and onDestroy releases the owner when the
 * first one finishes, which lets another ad launch.
 */
package com.weibo.mobileads.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.weibo.mobileads.AdCacheManager;
import com.weibo.mobileads.AdTracker;
import com.weibo.mobileads.AdWebView;
import com.weibo.mobileads.ads.AdHost;
import com.weibo.mobileads.ads.BaseAdView;
import com.weibo.mobileads.model.AdAction;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.AdLog;
import com.weibo.mobileads.util.BitmapUtil;

import java.util.Map;

/**
 * Activity that displays advertisement content. It is configured through the
 * "cn.dx.mobileads.AdOpener" bundle attached to the intent that starts it.
 */
public class AdActivity extends Activity implements MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, Finishable{
    /**
     * Monitor held around reads and writes of currentAdManager and intentActivity in launch,
     * onCreate and onDestroy.
     */
    private static final Object lock = new Object();
    
    /**
     * First instance that forwarded an "intent" action; while set, later forwarding instances skip
     * notifyClicked.
     */
    private static AdActivity intentActivity = null;
    /**
     * Ad that owns the open chain of AdActivity instances; launch calls from any other ad are
     * ignored while it is set.
     */
    private static BaseAdView currentAdManager = null;
    /**
     * lastActivity is the most recently created instance and previousActivity the one created
     * before this one, so onDestroy can restore lastActivity as instances finish.
     */
    private static AdActivity firstActivity = null;
    private static AdActivity lastActivity = null;
    private AdActivity previousActivity = null;

    private RelativeLayout rootLayout;
    private AdWebView adWebView;
    private ImageButton closeButton = null;
    /**
     * True for "intent" actions, where onWindowFocusChanged finishes this activity once focus
     * returns more than 250 ms after launchTime.
     */
    private boolean launchedIntent;
    private long launchTime;
    private Handler handler = new Handler();
    private ProgressBar progressBar = null;
    private FinishTask finishTask = new FinishTask();
    private ProgressTask progressTask = new ProgressTask();
    /**
     * Percentage shared by ProgressTask and the page-finished listener; it starts at 1 so the bar
     * is not drawn empty.
     */
    private int progress = 1;


    private VideoView videoView;
   
   /**
    * Returns silently when another ad already owns the activity, while the same ad may launch
    * again and stack a new instance. The application context with NEW_TASK lets it start from any
    * context.
    */
   public static void launch(BaseAdView adImpl, AdAction action) {
		/**
		 * 同时只允许一个广告打开AdActivity
		 */
		synchronized (lock) {
			if(currentAdManager == null){
				currentAdManager = adImpl;
			}else{
				if (currentAdManager != adImpl) {
					return;
				}
			}
		}
		
	   Context context = adImpl.getContext();
	   if (context != null) {
		       Intent i = new Intent(context.getApplicationContext(), AdActivity.class);
		       i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       i.putExtra("cn.dx.mobileads.AdOpener", action.toBundle());
		       try {
		           context.startActivity(i);
		       }catch(ActivityNotFoundException ex){
		    	   AdLog.error(ex.getMessage(), ex);
		       }
	   }
    }

    private void finishActivity(String message) {
        finish();
    }

    @Override
    public void onClick(View view) {
        finish();
    }

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Without an owner there is nothing to display, for example when this activity starts
        // without launch having set one.
        synchronized (lock) {
			if (currentAdManager == null) {
				finishActivity("Could not get currentAdManager.");
				return;
			}
        }

        if (firstActivity == null) {
            firstActivity = this;
        }
        if( previousActivity == null && lastActivity != null){
            previousActivity = lastActivity;
        }
        lastActivity = this;
        rootLayout = null;
        launchedIntent = false;
        videoView = null;

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("cn.dx.mobileads.AdOpener");
        if (bundle == null) {
            finishActivity("Could not get the Bundle used to create AdActivity.");
            return;
        }

        AdAction action = new AdAction(bundle);
        String actionType = action.getAction();
        Map<String, String> paramMap = action.getParams();
        // Only the first instance of a chain calls notifyClosed, so nested instances do not report
        // it again.
        if(this == firstActivity){
            currentAdManager.notifyClosed();
        }
        if (actionType.equals("intent")) {
            adWebView = null;
            // launchTime lets onWindowFocusChanged ignore the focus this activity gains right
            // after starting.
            launchTime = SystemClock.elapsedRealtime();
            launchedIntent = true;
            if (paramMap == null) {
                finishActivity("Could not get the paramMap in launchIntent()");
                return;
            }
            String uri = paramMap.get("u");
            if (uri == null) {
                finishActivity("Could not get the URL parameter in launchIntent().");
                return;
            }else{
                String intentAction = paramMap.get("i");
                String mimeType = paramMap.get("m");
                Uri uriObj = Uri.parse(uri);
                Intent i = null;
                // With no "i" parameter the URI is opened with ACTION_VIEW; otherwise that action
                // is used and "m", if present, adds a MIME type.
                if (intentAction == null) {
                    i = new Intent("android.intent.action.VIEW", uriObj);
                } else {
                    i = new Intent(intentAction);
                    if (mimeType != null) {
                        i.setDataAndType(uriObj, mimeType);
                    } else {
                        i.setData(uriObj);
                    }
                }
                synchronized (lock) {
					// Only the first forwarding instance reports a click; later ones skip
					// notifyClicked until onDestroy clears intentActivity.
					if (intentActivity == null) {
						intentActivity = this;
						if (currentAdManager != null) {
							currentAdManager.notifyClicked();
						}
					}
                }

                try {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                catch (ActivityNotFoundException e) {
                    AdLog.error(e.getMessage(), e);
                    // If nothing handles the intent, this activity finishes instead of staying
                    // blank.
                    finish();
                }
            }
        }
        
        else {
            rootLayout = new RelativeLayout(this.getApplicationContext());
            rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            rootLayout.setVisibility(View.VISIBLE);
            if (actionType.equals("webapp") || actionType.equals("browser")) {
            	progressBar = new ProgressBar(this.getApplicationContext(),
            			null, android.R.style.Widget_ProgressBar_Horizontal);
            	progressBar.setMinimumHeight(1);
            	progressBar.setIndeterminate(false);
            	Resources resources = getResources();
            	Drawable progressDrawable = resources.getDrawable(android.R.drawable.progress_horizontal);
            	if (progressDrawable instanceof LayerDrawable) {
					LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
					// Looks for the first GradientDrawable layer; it is left unchanged.
					int numberOfLayers = layerDrawable.getNumberOfLayers();
					for (int i = 0; i < numberOfLayers; i++) {
						Drawable drawable = layerDrawable.getDrawable(i);
						if (drawable instanceof GradientDrawable) {
							GradientDrawable gradientDrawable = (GradientDrawable) drawable;
							break;
						}
					}
				}
            	progressBar.setProgressDrawable(progressDrawable);
     		   	// Horizontal progress bar defaults max value is 100.
            	progressBar.setMax(100);
            	// The bar starts at 1 of 100; ProgressTask then adds 3 every 300 ms while below
            	// 90, giving 1, 4, 7 … 91, until the page-finished listener hides it.
            	progressBar.setProgress(progress);
            	rootLayout.addView(progressBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 2));
            	try{
                	adWebView = new AdWebView(getApplicationContext(), null);
	            	// Any exception while building the web view or its client finishes the
	            	// activity before parameters are read.
	            	AdWebViewClient adWebViewClient = new AdWebViewClient(currentAdManager, AdTracker.TYPE_DEFAULT, true, true);
	            	adWebViewClient.prepare();
	            	adWebViewClient.setOnPageFinishedListener(new AdWebViewClient.OnPageFinishedListener() {
	    				@Override
	    				public void onPageFinished() {
	    					progress = 100;
	    					progressBar.setVisibility(View.GONE);
	    				}
	    			});
	            	adWebView.setWebViewClient(adWebViewClient);
            	}catch(Exception e){
            		AdLog.error(e.getMessage(), e);
            		finishActivity("Could not create the AdWebView.");
            		return;
            		
            	}

                if (adWebView != null) {
                    if (paramMap == null) {
                        finishActivity("Could not get the paramMap to show web app.");
                        return;
                    }
                    String urlParam = paramMap.get("u");
                    String baseUrlParam = paramMap.get("baseurl");
                    String htmlParam = paramMap.get("html");
                    String orientParam = paramMap.get("o");

                    if (urlParam != null) {
                    	/**
                    	 * 以http开头的url保持不变，非http的进行参数设置
                    	 */
                    	if(urlParam.startsWith("http") || !(currentAdManager instanceof AdHost)){
                    		adWebView.loadUrl(urlParam);
                    	}else{
                    		String posId = paramMap.get("posid");
                    		String aid = paramMap.get("adid");
                    		String adwordId = paramMap.get("adwordid");
                			// When no adwordid is given, it is looked up in the ad cache by adid.
                			if(adwordId == null && aid != null){
                				adwordId = AdCacheManager.getInstance(this).getAdWordId(aid);
                			}
                			if(urlParam.startsWith("file:")){
		                		if(urlParam.indexOf("?") > -1){
		                			urlParam += "&";
		                		}else{
		                			urlParam += "?";
		                		}
		                    	urlParam += "posid="+posId + "&adid="+aid+"&adwordid="+adwordId;
		                    	adWebView.loadUrl(urlParam);
                			}else{
                				finishActivity("Unsupported URL to show web app.");
                				return;
                			}
                    	}
                    } else if (baseUrlParam != null) {
                        // Used only when "u" is absent; the "html" parameter is loaded as the page
                        // body against "baseurl".
                        adWebView.loadDataWithBaseURL(baseUrlParam, htmlParam, "text/html", "utf-8", null);
                    } else {
                        finishActivity("Could not get the URL or HTML parameter to show onShow web app.");
                        return;
                    }

                    int orientationToUse = 0;
                    // "p" and "l" force portrait or landscape; any other value uses the owner's
                    // getState result as the requested orientation.
                    if ("p".equals(orientParam)) {
                        orientationToUse = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else if ("l".equals(orientParam)) {
                        orientationToUse = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        orientationToUse = currentAdManager.getState();
                    }

                	showAdView(adWebView, false, orientationToUse);
                    // Starts the simulated progress animation, which runs independently of real
                    // page loading.
                    handler.postDelayed(progressTask, 300);
                }
                
            } else if (actionType.equals("interstitial")) {
            	// Interstitial and flash actions reuse the owner's existing web view rather than
            	// creating one, so showAdView must confirm it is free.
            	adWebView = currentAdManager.getWebView();
                showAdView(adWebView, true, currentAdManager.getState());
            } else if (actionType.equals("flash")) {
            	adWebView = currentAdManager.getWebView();
                showAdView(adWebView, true, currentAdManager.getState());
            } else {
                finishActivity("Unknown AdOpener, <action: " + actionType + ">");
                return;
            }
        }
    }

    private void showAdView(AdWebView adWebView, boolean interstitial, int orientationToUse) {
        boolean isCloseButtonShow = true;
        // requestWindowFeature has to run before setContentView, which is called at the end of
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A view can have only one parent, so a web view still attached elsewhere or bound to
        // another AdActivity makes this instance finish.
        ViewParent parent = adWebView.getParent();
        if (parent != null) {
        	finishActivity("Interstitial created with an cn.dx.mobileads.AdWebView that has onShow parent.");
            return;
        }

        if (adWebView.getAdActivity() != null) {
        	finishActivity("Interstitial created with an cn.dx.mobileads.AdWebView that is already in use by another AdActivity.");
            return;
        }

        setRequestedOrientation(orientationToUse);

        // Binding the web view to this activity is what the check above tests and what onDestroy
        // undoes.
        adWebView.setAdActivity(this);
        rootLayout.addView(adWebView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

        // Determine whether to show the close button
        Bundle bundle = getIntent().getBundleExtra("cn.dx.mobileads.AdOpener");
        // The close button shows unless "showclosebutton" is exactly "false"; a missing bundle or
        // key keeps it.
        if(bundle != null){
        	AdAction action = new AdAction(bundle);
        	Map<String, String> paramMap = action.getParams();
        	if(paramMap != null){
        		if(paramMap.containsKey("showclosebutton")) {
    	        	String val = paramMap.get("showclosebutton");
    	        	isCloseButtonShow = !"false".equals(val);
    	        }
        	}
        }

        if (isCloseButtonShow) {
            int colorScheme = Color.WHITE;
            Bitmap bitmap = BitmapUtil.getCloseButtonBitmap(this, colorScheme);
            // If the bitmap cannot be produced, no close button is added.
            if (bitmap != null) {
                closeButton = new ImageButton(getApplicationContext());
                closeButton.setImageBitmap(bitmap);
                closeButton.setBackgroundDrawable(null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                closeButton.setOnClickListener(this);
                rootLayout.addView(closeButton, layoutParams);
            }
        }

        setContentView(rootLayout);

        // Only reused interstitial and flash views are registered with AdTracker; onDestroy
        // unregisters whatever adWebView is set.
        if (interstitial) {
        	AdTracker.register(adWebView);
        }
    }

    /**
     * Video callbacks report events to the page by loading javascript: URLs that call its
     * DX_ReceiveMessage function.
     */
    public void onCompletion(MediaPlayer mp) {
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
        if (adWebView != null) {
            String url = "javascript:DX_ReceiveMessage('onVideoEvent', {'event': 'finish'});";
            adWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending ProgressTask stops it from touching the bar after the views are
        // torn down.
        if (handler != null && progressTask != null) {
            handler.removeCallbacks(progressTask);
        }

        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }

        if (adWebView != null) {
        	AdTracker.unregister(adWebView);
            adWebView.setAdActivity(null);
        }

        // Shared state is released only when the activity is really finishing, not when it is
        // recreated, for example on a configuration change.
        if (isFinishing()) {
            if (videoView != null) {
                videoView.stopPlayback();
                videoView = null;
            }

            synchronized (lock) {
				if (currentAdManager != null) {
					if (adWebView != null) {
						// Replace the manager's web view before this one is destroyed.
						if (adWebView == currentAdManager.getWebView()) {
							currentAdManager.initWebView();
						}
						adWebView.stopLoading();
						adWebView.destroy();
					}
				}
				// Releasing the owner only when the first instance finishes lets nested instances
				// close without freeing it; once cleared, launch accepts any ad.
				if (this == AdActivity.firstActivity) {
					if (currentAdManager != null) {
						currentAdManager = null;
					}
					AdActivity.firstActivity = null;
				}
			}
            if (this == intentActivity) {
                intentActivity = null;
            }

            // Restores the instance created before this one as the latest.
            lastActivity = previousActivity;
        }
        super.onDestroy();
    }

    public void onPrepared(MediaPlayer mp) {
        if (adWebView != null) {
            String url = "javascript:DX_ReceiveMessage('onVideoEvent', {'event': 'load'});";
            adWebView.loadUrl(url);
        }
    }

    /**
     * A playback error closes the activity; returning true marks the error as handled.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finish();
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // For "intent" actions this activity sits behind the launched app; regaining focus more
        // than 250 ms after launch means the user came back, so it finishes.
        if (launchedIntent && hasFocus && SystemClock.elapsedRealtime() - launchTime > 250) {
        	finish();
        }
        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Reposts itself every 300 ms until progress reaches 90 or the bar is absent.
     */
    private class ProgressTask implements Runnable {
		@Override
		public void run() {
			if(progressBar != null && progress < 90){
				progress = progress + 3;
				progressBar.incrementProgressBy(3);
				handler.postDelayed(progressTask, 300);
			}
		}
	}

    private class FinishTask implements Runnable{
    	@Override
    	public void run() {
    		boolean finish = true;
    		if(currentAdManager instanceof AdHost){
                AdHost adHost = currentAdManager;
                AdInfo adInfo = adHost.getCurrentAd();
                //点击过则不finishActivity
                finish = adHost.isClicked() ? false : true;
                //FULLSCREENAD_HAND类型和flash广告不在这里关闭
                if(finish && adInfo != null && adInfo.getBannerAdType().getValue() != AdInfo.BannerAdType.FULLSCREENAD_HAND.getValue() && !(adHost.getAdView() instanceof FlashAdLayout)){            	
                	adHost.handleClose();
                }
            }
            if(finish){
            	finish();
            }
    	}
    }
}
